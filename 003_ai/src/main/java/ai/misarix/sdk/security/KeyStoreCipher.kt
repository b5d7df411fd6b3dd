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
 * A secret store and utility for encryption and decryption.
 * This class provides methods for encrypting and decrypting data using the Android KeyStore system.
 */
class KeyStoreCipher : SecretStore {
    /**
     * The Android KeyStore must be loaded (here with no input stream) before aliases can be
     * queried.
     */
    val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * Encrypts the given plaintext using the key identified by `alias`.
     * The key is created first if the KeyStore does not hold it yet.
     *
     * @param data The plaintext data to encrypt.
     * @param alias The identifier for the encryption key in the KeyStore.
     * @return The Base64-encoded IV followed by the encrypted data, or `null` if encryption fails.
     */
    override fun encrypt(data: String, alias: String): String? {
        return try {
            // The key is created on first use, so the first encrypt for a new alias also generates
            // its key.
            if (!keyStore.containsAlias(alias)) {
                createKey(alias)
            }

            val secretKey = keyStore.getKey(alias, null) as SecretKey
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed, so the provider creates a fresh one for every call and the same
            // plaintext never yields the same output.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            val iv = cipher.iv
            val encrypted = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
            // Layout is IV, then ciphertext with the 16-byte GCM tag appended, e.g. 5 bytes of
            // text give 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            val combined = ByteArray(iv.size + encrypted.size)
            System.arraycopy(iv, 0, combined, 0, iv.size)
            System.arraycopy(encrypted, 0, combined, iv.size, encrypted.size)
            Base64.encodeToString(combined, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Decrypts the given Base64-encoded encrypted data using the key identified by `alias`.
     *
     * @param data The Base64-encoded encrypted data, starting with a 12-byte IV.
     * @param alias The identifier for the encryption key in the KeyStore.
     * @return The decrypted plaintext data or `null` if decryption fails.
     */
    override fun decrypt(data: String, alias: String): String? {
        return try {
            val combined = Base64.decode(data, Base64.DEFAULT)
            // Assumes the 12-byte IV prefix written by encrypt; input shorter than 12 bytes throws
            // and null is returned.
            val iv = combined.copyOfRange(0, 12)
            val encrypted = combined.copyOfRange(12, combined.size)
            // An unknown alias makes getKey return null, the cast throws and null is returned;
            // decrypt never creates a key.
            val secretKey = keyStore.getKey(alias, null) as SecretKey
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The 128-bit tag length must match the tag appended on encryption; a wrong key or
            // altered data fails in doFinal and returns null.
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
            val decrypted = cipher.doFinal(encrypted)
            String(decrypted, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Deletes the key stored under `alias`, so data encrypted with it can no longer be read.
     */
    fun clear(alias: String) {
        keyStore.deleteEntry(alias)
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

        /**
         * Creates a new encryption key in the KeyStore.
         *
         * @param alias The alias for the new encryption key.
         */
        private fun createKey(alias: String) {
            val keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            // The key is restricted to GCM with no padding, so the transformation in encrypt and
            // decrypt must stay "AES/GCM/NoPadding".
            val keyParams = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(256)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
            keyGen.init(keyParams)
            keyGen.generateKey()
        }
    }
}
