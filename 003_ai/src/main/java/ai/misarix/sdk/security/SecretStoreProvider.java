package ai.misarix.sdk.security;

/**
 * The {@code SecretStoreProvider} class is responsible for providing an instance of
 * the {@code KeyStoreCipher} class, which is a secret store implementation. It uses the
 * double-checked locking mechanism to ensure thread safety.
 */
public final class SecretStoreProvider {

    /**
     * Returns the instance of the {@code KeyStoreCipher} secret store.
     *
     * @return the instance of the {@code KeyStoreCipher} secret store
     */
    public final KeyStoreCipher getSecretStore() {
        KeyStoreCipher current = KeyStoreCipher.instance;
        if (current == null) {
            synchronized (this) {
                // Re-read under the lock, so a thread that waited here reuses the instance another
                // thread created instead of making a second one.
                current = KeyStoreCipher.instance;
                if (current == null) {
                    KeyStoreCipher.instance = current = new KeyStoreCipher();
                }
            }
        }
        return current;
    }
}
