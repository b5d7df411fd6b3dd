/*
 * Encrypts a session token under a fixed alias and stores the ciphertext through Preferences,
 * reporting whether both steps succeeded.
 */
package ai.misarix.sdk.store

import ai.misarix.sdk.preferences.Preferences
import ai.misarix.sdk.security.CipherProvider

class TokenStore(
    private val preferences: Preferences,
    private val tokenCipher: CipherProvider
) {
    fun saveToken(token: String): Boolean {
        return try {
            val encryptedToken = tokenCipher.encrypt(token, SESSION_TOKEN_KEY)
            // A null from the cipher means encryption failed, so nothing is written.
            if (encryptedToken == null) {
                return false
            }

            preferences.setSessionToken(encryptedToken)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    companion object {
        @Volatile
        private lateinit var instance: TokenStore

        fun getInstance(
            preferences: Preferences,
            tokenCipher: CipherProvider
        ): TokenStore {
            // Only the first call's arguments build the store, and later calls get that same
            // instance whatever they pass.
            if (!Companion::instance.isInitialized) {
                synchronized(this) {
                    if (!Companion::instance.isInitialized) {
                        instance = TokenStore(preferences, tokenCipher)
                    }
                }
            }
            return instance
        }
    }
}
