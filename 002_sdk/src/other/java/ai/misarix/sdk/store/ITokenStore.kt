/*
 * Contract for saving, reading, deleting and checking one stored token.
 */
package ai.misarix.sdk.store

internal interface ITokenStore {
    fun saveToken(token: String): Boolean
    fun getToken(): String?
    fun deleteToken(): Boolean
    fun hasToken(): Boolean
}
