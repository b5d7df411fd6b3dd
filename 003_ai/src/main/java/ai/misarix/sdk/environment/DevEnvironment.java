/*
 * Supplies the development name, widget page URL and API host through the Environment accessors,
 * via one shared instance.
 */
package ai.misarix.sdk.environment;

public final class DevEnvironment extends Environment {

    /**
     * The version is joined in as the number 3, so the page path ends in v3/android.html.
     */
    public static final String url = "https://widget.dev.sdkvendor.example/static/mobile/v" + 3 + "/android.html";
    public static final String apiHost = "api.dev.sdkvendor.example";
    public static final DevEnvironment instance = new DevEnvironment();

    @Override
    public final String getName() {
        return "DEV";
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
