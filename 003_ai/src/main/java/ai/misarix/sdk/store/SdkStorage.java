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

    /**
     * Returns the one storage of the process, made from the given stores on first use.
     */
    public static SdkStorage getInstance(PreferenceStore preference, KeyStoreCipher keyStoreCipher) {
        SdkStorage current = instance;
        if (current == null) {
            synchronized (lock) {
                current = instance;
                if (current == null) {
                    instance = current = new SdkStorage(preference, keyStoreCipher);
                }
            }
        }
        return current;
    }
}
