package ai.misarix.sdk

import ai.misarix.sdk.security.KeyStoreCipher
import ai.misarix.sdk.store.TokenStore

/**
 * Returns the shared [TokenStore], or null while the SDK has no preferences yet.
 */
internal object StoreProvider : () -> TokenStore? {
    override fun invoke(): TokenStore? {
        // Without preferences this returns null, even if a store already exists.
        return SdkRegistry.preferencesOrNull?.let { preferences ->
            TokenStore.instance ?: synchronized(TokenStore) {
                TokenStore.instance ?: TokenStore(
                    preferences,
                    KeyStoreCipher.getEncryptCipher(),
                ).also { TokenStore.instance = it }
            }
        }
    }
}
