/*
 * Supplies the QA name, widget page URL and API host through the Environment accessors, via one
 * shared instance.
 */
package ai.misarix.sdk.environment;

public final class QaEnvironment extends Environment {

    /**
     * The version is joined in as the number 3, the same path segment the other environments
     * build.
     */
    public static final String url = "https://widget.qa.sdkvendor.example/static/mobile/v" + 3 + "/android.html";
    public static final String apiHost = "api.qa.sdkvendor.example";
    public static final QaEnvironment instance = new QaEnvironment();

    @Override
    public final String getName() {
        return "QA";
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final String getApiHost() {
        return apiHost;
    }
}
