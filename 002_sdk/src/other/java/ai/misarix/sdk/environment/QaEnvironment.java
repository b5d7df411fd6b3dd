/*
 * Supplies the QA name, plug page URL and API host, shared through one static instance.
 */
package ai.misarix.sdk.environment;

public final class QaEnvironment extends SdkEnvironment {

    public static final QaEnvironment QA_INSTANCE = new QaEnvironment();
    /**
     * QA_INSTANCE is initialized first, so getVersion() runs on a real object; version 3 produces
     * the segment v3.
     */
    public static final String PLUG_URL = "https://plug-platform.qa.vendor-eng.example/static/mobile/v" + QA_INSTANCE.getVersion()
            + "/android.html";
    public static final String API_HOST = "api.qa.vendor-eng.example";

    @Override
    public String getName() {
        return "QA";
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
