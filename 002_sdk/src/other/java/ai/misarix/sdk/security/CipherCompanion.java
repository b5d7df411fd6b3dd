/*
 * Lazily creates one shared KeyStoreCipher, locking only while it is unset.
 */
package ai.misarix.sdk.security;

public final class CipherCompanion {
    public final KeyStoreCipher getInstance() {
        KeyStoreCipher i = KeyStoreCipher.instance;
        if (i == null) {
            synchronized (this) {
                // Rereads under the lock so a thread that waited reuses the instance just created.
                i = KeyStoreCipher.instance;
                if (i == null) {
                    i = new KeyStoreCipher();
                    KeyStoreCipher.instance = i;
                }
            }
        }
        return i;
    }
}
