/*
 * Keeps the session token encrypted in preferences under one key alias, through a single shared
 * instance. Saving encrypts then stores, reading decrypts the stored value, and deleting drops
 * both value and key; exceptions are printed and become false or null.
 */
package ai.misarix.sdk.store

import ai.misarix.sdk.preferences.MisaRixPreferences
import ai.misarix.sdk.security.AndroidKeystoreEncryption
import ai.misarix.sdk.security.IEncryption

internal class SessionTokenStore private constructor(
    private val preferences: MisaRixPreferences,
    private val encryption: IEncryption
) : ITokenStore {

    private val encryptionAlias: String = "SESSION_TOKEN_KEY"

    override fun saveToken(token: String): Boolean {
        return try {
            // A null ciphertext skips storing and returns false.
            encryption.encrypt(token, encryptionAlias)?.let {
                preferences.storeSessionToken(it)
                true
            } ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun getToken(): String? {
        return try {
            preferences.getSessionToken()?.let {
                encryption.decrypt(it, encryptionAlias)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun deleteToken(): Boolean {
        return try {
            preferences.removeSessionToken()
            // Runs after the token is removed, so if key deletion throws, preferences are already
            // cleared but the call reports false.
            encryption.deleteKey(encryptionAlias)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun hasToken(): Boolean {
        // True only when both the stored ciphertext and the encryption key are present.
        return preferences.hasSessionToken() && encryption.hasKey(encryptionAlias)
    }

    companion object {
        @Volatile
        private var instance: SessionTokenStore? = null

        @JvmStatic
        fun getInstance(preferences: MisaRixPreferences): SessionTokenStore =
            instance ?: synchronized(this) {
                instance ?: SessionTokenStore(preferences, AndroidKeystoreEncryption.getInstance())
                    .also { instance = it }
            }
    }
}
