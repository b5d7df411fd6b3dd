package ai.misarix.sdk.environment;

/**
 * Implementations supply the plug page URL and the API host used by the SDK.
 */
public abstract class SdkEnvironment {

    /**
     * This number becomes the "/v3/" segment of every plug URL.
     */
    public final int version = 3;

    public abstract String getApiHost();
    public abstract String getPlugUrl();
    public abstract String getName();

    public final int getVersion() {
        return version;
    }

}
