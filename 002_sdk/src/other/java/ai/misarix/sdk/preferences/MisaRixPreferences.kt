package ai.misarix.sdk.preferences

import ai.misarix.sdk.model.MisaRixTheme

interface MisaRixPreferences {

    /**
     * The expire date is kept in epoch seconds, since isExpired multiplies it by 1000; -1 means it
     * never expires.
     */
    fun storeExpireDate(datetime: Long)
    fun expireDate(): Long
    fun removeExpireDate()

    /**
     * Checks whether the SessionToken key has expired.
     * - Returns: `true` if the token has expired, `false` otherwise.
     */
    fun isExpired(): Boolean

    fun storeRevUserId(userId: String)
    fun getRevUserId(): String?
    fun removeRevUserId()

    fun storeTheme(theme: MisaRixTheme)
    fun getTheme(): MisaRixTheme?
    fun removeTheme()

    fun storeSessionToken(token: String)
    fun getSessionToken(): String?
    fun removeSessionToken()
    fun hasSessionToken(): Boolean
}
