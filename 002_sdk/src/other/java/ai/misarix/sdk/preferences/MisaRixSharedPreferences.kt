/*
 * Stores and reads the SDK's session values, meaning the session token, its expiry, a user id and
 * a theme, as single keys in one private Android SharedPreferences file. Each store or remove call
 * commits through apply(), so the change is visible to later reads at once and is written to disk
 * in the background.
 */
package ai.misarix.sdk.preferences

import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.toMisaRixTheme

import android.content.Context
import android.content.SharedPreferences

import java.util.concurrent.TimeUnit

class MisaRixSharedPreferences(private val context: Context) : MisaRixPreferences {

    /**
     * Lazy, so the preferences file is opened on first use rather than when the object is built.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(MISARIX_PREFERENCES, Context.MODE_PRIVATE)
    }

    override fun storeExpireDate(datetime: Long) {
        preferences.edit().putLong(EXPIRE_DATE, datetime).apply()
    }

    override fun expireDate(): Long {
        // Returns 0 when no expiry has been stored.
        return preferences.getLong(EXPIRE_DATE, 0L)
    }

    override fun removeExpireDate() {
        preferences.edit().remove(EXPIRE_DATE).apply()
    }

    /**
     * The stored expiry is read as epoch seconds and pulled 10 minutes earlier, so the token
     * counts as expired before it really lapses. For example, exp = 1,000 gives 1,000,000 −
     * 600,000 = 400,000 ms, so any now above 400,000 ms returns true.
     */
    override fun isExpired(): Boolean {
        val minutesOffset = TimeUnit.MINUTES.toMillis(10)
        val now = System.currentTimeMillis()

        val exp = preferences.getLong(EXPIRE_DATE, now)

        // -1 is treated as "never expires" and skips the time check.
        if (exp == -1L) return false
        val expirationTimeInMillis = exp * 1000 - minutesOffset
        return now > expirationTimeInMillis
    }

    override fun storeRevUserId(userId: String) {
        preferences.edit().putString(REV_USER_ID, userId).apply()
    }

    override fun getRevUserId(): String? {
        return preferences.getString(REV_USER_ID, null)
    }

    override fun removeRevUserId() {
        preferences.edit().remove(REV_USER_ID).apply()
    }

    override fun storeTheme(theme: MisaRixTheme) {
        preferences.edit().putString(PLUG_THEME, theme.themeName).apply()
    }

    override fun getTheme(): MisaRixTheme? {
        // With no stored theme, the name "system" is passed to toMisaRixTheme.
        return preferences.getString(PLUG_THEME, "system")?.toMisaRixTheme(this.context)
    }

    override fun removeTheme() {
        preferences.edit().remove(PLUG_THEME).apply()
    }

    override fun storeSessionToken(token: String) {
        preferences.edit().putString(SESSION_TOKEN, token).apply()
    }

    override fun getSessionToken(): String? {
        return preferences.getString(SESSION_TOKEN, null)
    }

    override fun hasSessionToken(): Boolean {
        // A stored token of any content, including an empty string, counts as present.
        return getSessionToken() != null
    }

    override fun removeSessionToken() {
        preferences.edit().remove(SESSION_TOKEN).apply()
    }

    companion object {
        /**
         * Public so other code can open the same file by name; the key names below stay private.
         */
        const val MISARIX_PREFERENCES = "MISARIX_PREFERENCES"
        private const val EXPIRE_DATE = "EXPIRE_DATE"
        private const val REV_USER_ID = "REV_USER_ID"
        private const val PLUG_THEME = "PLUG_THEME"
        private const val SESSION_TOKEN = "SESSION_TOKEN"
    }

}
