/*
 * Encrypts and decrypts strings with AES-GCM keys kept in the Android Keystore, one key per alias.
 * encrypt creates the key on first use, prepends the cipher-generated IV to the ciphertext and
 * Base64-encodes the result. decrypt splits that blob back at a fixed 12-byte boundary, so it
 * reads only what encrypt writes. Both return null instead of throwing on any failure, and callers
 * share one lazily created instance.
 */
package ai.misarix.sdk.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * An implementation of [CipherProvider] that uses the Android Keystore for encryption.
 *
 * @property keyStore The keystore used for encryption.
 */
class KeyStoreCipher : CipherProvider {
    private val keyStore = KeyStore.getInstance("AndroidKeyStore")

    init {
        keyStore.load(null)
    }

    override fun encrypt(
        data: String,
        alias: String
    ): String? {
        return try {
            if (!keyStore.containsAlias(alias)) {
                // Only encryption creates keys, so decrypting under an alias never used for
                // encryption fails in getKey and returns null.
                createKey(alias)
            }

            val secretKey = keyStore.getKey(alias, null) as SecretKey
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)

            // The IV is read after init because the cipher generates a fresh random one for each
            // encryption, and decrypt needs it.
            val iv = cipher.iv
            val encryptedData = cipher.doFinal(data.toByteArray(Charsets.UTF_8))

            // Layout is the IV followed by the ciphertext with its GCM tag: a 12-byte IV and 5
            // input bytes give 12 + 5 + 16 = 33 bytes.
            val combined = ByteArray(iv.size + encryptedData.size)
            System.arraycopy(iv, 0, combined, 0, iv.size)
            System.arraycopy(encryptedData, 0, combined, iv.size, encryptedData.size)

            Base64.encodeToString(combined, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun decrypt(
        data: String,
        alias: String
    ): String? {
        return try {
            val combined = Base64.decode(data, Base64.DEFAULT)
            // A blob shorter than 12 bytes makes copyOfRange throw, which the catch turns into
            // null.
            val iv = combined.copyOfRange(0, 12)
            val encryptedData = combined.copyOfRange(12, combined.size)

            val secretKey = keyStore.getKey(alias, null) as SecretKey
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // doFinal checks the 128-bit tag, so a tampered blob or a different key fails and
            // yields null.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, iv))

            val decryptedData = cipher.doFinal(encryptedData)
            String(decryptedData, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: KeyStoreCipher? = null

        /**
         * Returns the singleton instance of [KeyStoreCipher].
         *
         * This method ensures that only one instance of [KeyStoreCipher] is created,
         * maintaining thread safety as well.
         *
         * @return The singleton instance of [KeyStoreCipher].
         */
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: KeyStoreCipher().also { instance = it }
            }

        private fun createKey(alias: String) {
            KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
            ).apply {
                init(
                    KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    ).apply {
                        setKeySize(256)
                        setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    }.build()
                )
                generateKey()
            }
        }
    }
}
