/*
 * Defines string encryption and key management, with operations scoped by key alias.
 */
package ai.misarix.sdk.security

interface IEncryption {
    fun encrypt(data: String, alias: String): String?
    fun decrypt(data: String, alias: String): String?
    fun deleteKey(alias: String): Boolean
    fun hasKey(alias: String): Boolean
}
