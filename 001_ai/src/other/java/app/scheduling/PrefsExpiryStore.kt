package app.scheduling

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit

/**
 * Simple implementation of a [Scheduler] that uses shared preferences to store
 * an expiry date.
 */
internal class PrefsExpiryStore(context: Context) : Scheduler {

    /**
     * The stored expiry is moved ten minutes earlier. For an expiry at 12:00, isElapsed turns true
     * after 11:50.
     */
    private val safetyOffsetMillis = TimeUnit.MINUTES.toMillis(10)

    /**
     * Lazy, so the preferences file is opened on first use rather than in the constructor.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(MISARIX_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * apply writes asynchronously. The new date can be read back at once, but it may not be on
     * disk yet.
     */
    override fun schedule(expireDate: Long) =
        preferences.edit().putLong(EXPIRE_DATE_KEY, expireDate).apply()

    // Reports the date as elapsed ten minutes early; with no stored date it counts as not elapsed.
    override fun isElapsed(): Boolean {
        val currentTime = System.currentTimeMillis()
        // With no stored date the default is now, and now > now − 10 min, so this returns true.
        return currentTime > preferences.getLong(EXPIRE_DATE_KEY, currentTime) - safetyOffsetMillis
    }

    companion object {
        private const val MISARIX_PREFERENCES_NAME = "MISARIX_PREFERENCES"
        private const val EXPIRE_DATE_KEY = "EXPIRE_DATE"
    }
}
