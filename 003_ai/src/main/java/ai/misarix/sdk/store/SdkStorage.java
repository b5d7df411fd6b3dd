package ai.misarix.sdk.store;

import ai.misarix.sdk.preferences.PreferenceStore;
import ai.misarix.sdk.security.KeyStoreCipher;

/**
 * Holds the SDK's preference store and secret store.
 */
public final class SdkStorage {

    /**
     * A reference to the {@code PreferenceStore}.
     */
    public final PreferenceStore preferences;
    /**
     * A reference to the secret store.
     */
    public final KeyStoreCipher secretStore;

    public static final StoreLock lock = new StoreLock();
    /**
     * Volatile, so an instance written by one thread is seen fully by others.
     */
    public static volatile SdkStorage instance;

    /**
     * Both references are stored as given, without null checks.
     */
    public SdkStorage(PreferenceStore preference, KeyStoreCipher keyStoreCipher) {
        this.preferences = preference;
        this.secretStore = keyStoreCipher;
    }
}
