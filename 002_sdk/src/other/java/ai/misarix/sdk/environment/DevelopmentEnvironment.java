/*
 * Supplies the development name, plug page URL and API host, shared through one static instance.
 */
package ai.misarix.sdk.environment;

public final class DevelopmentEnvironment extends SdkEnvironment {

    public static final DevelopmentEnvironment DEV_INSTANCE = new DevelopmentEnvironment();
    /**
     * Static fields initialize in order, so DEV_INSTANCE already exists here; with version 3 the
     * path segment becomes v3.
     */
    public static final String PLUG_URL = "https://plug-platform.dev.vendor-eng.example/static/mobile/v" + DEV_INSTANCE.getVersion() + "/android.html";
    public static final String API_HOST = "api.dev.vendor-eng.example";

    @Override
    public String getName() {
        return "DEV";
    }

    @Override
    public String getPlugUrl() {
        return PLUG_URL;
    }

    @Override
    public String getApiHost() {
        return API_HOST;
    }
}
