/*
 * Encrypts and decrypts strings with AES-256-GCM keys held in the Android Keystore, one key per
 * alias, through a process-wide singleton. encrypt creates the alias's key on first use and
 * returns Base64 of the IV followed by the ciphertext. decrypt reverses that layout but never
 * creates a key. Failures print the stack trace and return null (or false) instead of throwing.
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

import kotlin.text.Charsets

/**
 * $ANDROID_KEYSTORE: Identifies the Android Keystore
 * $TRANSFORMATION: Specifies the transformation details for the cryptographic operations:
 * - AES: Advanced Encryption Standard, a widely-used symmetric key algorithm.
 * - GCM: Galois/Counter Mode, a cryptographic mode that provides both encryption and integrity checking.
 * - NoPadding: Uses GCM mode without any padding,
 * $KEY_SIZE: Specifies the size of the AES key in bits. 256 bits is a strong security level suitable
 * for most use cases.
 */
class AndroidKeystoreEncryption private constructor() : IEncryption {

    /**
     * The keystore must be loaded before any alias lookup; null passes no load parameters.
     */
    private val keyStore: KeyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }

    private fun generateKey(alias: String) {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        val keyGenParameterSpec = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setKeySize(KEY_SIZE)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build()

        keyGenerator.init(keyGenParameterSpec)
        keyGenerator.generateKey()
    }

    override fun encrypt(data: String, alias: String): String? {
        return try {
            if (!keyStore.containsAlias(alias)) {
                generateKey(alias)
            }

            // Keystore-backed keys have no password, hence null.
            val secretKey = keyStore.getKey(alias, null) as SecretKey
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // No IV is supplied, so the cipher generates a fresh one, which is read back on the
            // next line.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)

            val iv = cipher.iv
            val encryptedData = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
            // Layout example: a 5-byte plaintext gives a 12-byte IV, 5 cipher bytes and a 16-byte
            // GCM tag, 33 bytes before Base64.
            val combinedData = iv + encryptedData

            Base64.encodeToString(combinedData, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun decrypt(data: String, alias: String): String? {
        return try {
            val combinedData = Base64.decode(data, Base64.DEFAULT)
            // This assumes the 12-byte IV prefix written by encrypt. Shorter input makes
            // copyOfRange throw, and the catch returns null.
            val iv = combinedData.copyOfRange(0, 12)
            val encryptedData = combinedData.copyOfRange(12, combinedData.size)

            // If the alias has no key, getKey yields null and the cast throws, so the result is
            // null.
            val secretKey = keyStore.getKey(alias, null) as SecretKey
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // 128 bits matches the 16-byte tag appended during encryption. Altered data or the
            // wrong key makes doFinal throw, which returns null.
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)

            val decryptedData = cipher.doFinal(encryptedData)
            String(decryptedData, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun hasKey(alias: String): Boolean {
        return keyStore.containsAlias(alias)
    }

    override fun deleteKey(alias: String): Boolean {
        return try {
            keyStore.deleteEntry(alias)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val KEY_SIZE = 256

        @Volatile
        private var INSTANCE: AndroidKeystoreEncryption? = null

        fun getInstance(): AndroidKeystoreEncryption {
            // Double-checked locking: the @Volatile read avoids locking once INSTANCE is set, and
            // the second check inside synchronized stops two threads from each creating an
            // instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AndroidKeystoreEncryption().also { INSTANCE = it }
            }
        }
    }
}
