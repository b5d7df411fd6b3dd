/*
 * Declares the SDK's stored session and settings as set, clear and read calls; getPreferences
 * exposes the underlying SharedPreferences, so callers such as the tests can read raw entries like
 * SESSION_TOKEN.
 */
package ai.misarix.sdk.preferences

import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.revuser.RevUserApiModel
import android.content.SharedPreferences

/**
 * The SDK's stored values: session expiry, rev user, theme, session token and configuration.
 */
public interface PreferenceStore {
    fun getPreferences(): SharedPreferences
    val theme: MisaRixTheme?
    fun setExpireDate(time: Long)
    fun clearExpireDate()
    /**
     * Per RulesTest, an expiry of -1 never counts as expired, while one 300 seconds ahead already
     * does.
     */
    fun isExpired(): Boolean
    fun setUserId(userId: String)
    fun clearUserId()
    fun setTheme(theme: MisaRixTheme)
    fun clearTheme()
    fun setSessionToken(token: String)
    fun clearSessionToken()
    fun storeConfiguration(configuration: Configuration?)
    fun getConfiguration(): Configuration?
    fun clearConfiguration()
    fun storeRevUser(model: RevUserApiModel?)
    fun clearRevUser()
}
