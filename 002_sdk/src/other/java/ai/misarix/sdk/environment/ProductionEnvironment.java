/*
 * Supplies the production name, plug page URL and API host through one shared instance.
 */
package ai.misarix.sdk.environment;

public final class ProductionEnvironment extends SdkEnvironment {

    public static final ProductionEnvironment PROD_INSTANCE = new ProductionEnvironment();
    /**
     * DEV-style ordering applies: PROD_INSTANCE is assigned first, so its getVersion() of 3 yields
     * the segment v3.
     */
    public static final String PLUG_URL =
            "https://plug-platform.vendor.example/static/mobile/v" + PROD_INSTANCE.getVersion() + "/android.html";

    @Override
    public String getName() {
        return "PROD";
    }

    @Override
    public String getApiHost() {
        return "api.vendor.example";
    }

    @Override
    public String getPlugUrl() {
        return PLUG_URL;
    }

}
