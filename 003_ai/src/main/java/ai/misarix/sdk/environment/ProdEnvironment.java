/*
 * Supplies the production name, widget page URL and API host through the Environment accessors,
 * via one shared instance.
 */
package ai.misarix.sdk.environment;

public final class ProdEnvironment extends Environment {

    public static final String url = "https://widget.sdkvendor.example/static/mobile/v" + 3 + "/android.html";
    public static final ProdEnvironment instance = new ProdEnvironment();

    @Override
    public final String getName() {
        return "PROD";
    }

    @Override
    public final String getApiHost() {
        // The host is returned as a literal, not held in a static field.
        return "api.sdkvendor.example";
    }

    @Override
    public final String getUrl() {
        return url;
    }
}
