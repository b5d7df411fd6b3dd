package ai.misarix.sdk.security;

/**
 * Encrypts and decrypts text with a key kept under an alias.
 */
public interface SecretStore {
    /** Returns the encrypted text, or null when encryption fails. */
    String encrypt(String data, String alias);

    /** Returns the plain text, or null when decryption fails. */
    String decrypt(String data, String alias);
}
