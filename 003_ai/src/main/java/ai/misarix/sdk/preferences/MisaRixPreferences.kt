/*
 * Persists SDK state in a private SharedPreferences file that is opened lazily on first use.
 * Simple values such as expiry, user id, theme and session token are written as plain entries. The
 * configuration and rev user are serialized to JSON with SerializationConfig.json and then
 * encrypted with keyStoreCipher, using the preference key as the cipher's key name. Every write
 * goes through apply, so changes reach memory at once and disk in the background, and the clear
 * methods for encrypted entries also ask the cipher to clear that key name.
 */
package ai.misarix.sdk.preferences

import ai.misarix.sdk.extensions.SerializationConfig
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.revuser.RevUserApiModel
import ai.misarix.sdk.model.toMisaRixTheme
import ai.misarix.sdk.utils.SdkLogger
import android.content.Context
import android.content.SharedPreferences
import com.userexperior.networkmodels.logging.LogLevel
import java.util.concurrent.TimeUnit
import kotlinx.serialization.serializer

public class MisaRixPreferences(
    internal val context: Context,
) : PreferenceStore {

    /**
     * Lazy so the file is not opened until a read or write first needs it, and getPreferences and
     * every setter share this one instance.
     */
    private val preferences: Lazy<SharedPreferences> = lazy {

        // create or retrieve sharedPreferences

        val file = "MISARIX_PREFERENCES"

        val sharedPreferences = context.getSharedPreferences(
            file,
            Context.MODE_PRIVATE,
        )

        sharedPreferences
    }

    override fun getPreferences(): SharedPreferences = preferences.value

    /**
     * A missing theme reads as "system", which toMisaRixTheme resolves with the context.
     */
    override val theme: MisaRixTheme?
        get() = getPreferences().getString(Keys.THEME, "system")?.toMisaRixTheme(context)

    /**
     * The value is read as seconds, since isExpired multiplies it by 1000, and -1 marks a token
     * that never expires.
     */
    override fun setExpireDate(time: Long) {
        preferences.value
            .edit()
            .putLong(Keys.EXPIRE_DATE, time).apply()
    }

    override fun clearExpireDate() {
        preferences.value
            .edit()
            .remove(Keys.EXPIRE_DATE).apply()
    }

    /**
     * The stored seconds are compared in milliseconds with a ten-minute margin. With an expiry of
     * 2,000,000 s, the cutoff is 2,000,000,000 − 600,000 = 1,999,400,000 ms, so any now above that
     * reports expired.
     */
    override fun isExpired(): Boolean {
        // check if the token is expired
        val threshold = TimeUnit.MINUTES.toMillis(10)
        val now = System.currentTimeMillis()
        // With no stored entry the default is now, and now > now*1000 − threshold is false for any
        // current clock value, so a missing expiry reads as not expired.
        val expireDate = getPreferences().getLong(Keys.EXPIRE_DATE, now)

        if (expireDate == -1L) return false

        // token is about to expire in the next few minutes (10 minutes)
        if (now > expireDate * 1000 - threshold) return true

        return false
    }

    override fun setUserId(userId: String) {
        preferences.value
            .edit()
            .putString(Keys.USER_ID, userId).apply()
    }

    override fun clearUserId() {
        preferences.value
            .edit()
            .remove(Keys.USER_ID).apply()
    }

    /**
     * The themeName stored here is what the theme getter reads back through toMisaRixTheme.
     */
    override fun setTheme(theme: MisaRixTheme) {
        preferences.value
            .edit()
            .putString(Keys.THEME, theme.themeName).apply()
    }

    override fun clearTheme() {
        preferences.value
            .edit()
            .remove(Keys.THEME).apply()
    }

    override fun setSessionToken(token: String) {
        preferences.value
            .edit()
            .putString(Keys.SESSION_TOKEN, token).apply()
    }

    override fun clearSessionToken() {
        preferences.value
            .edit()
            .remove(Keys.SESSION_TOKEN).apply()
    }

    override fun storeConfiguration(configuration: Configuration?) {
        // A null configuration is only logged, and any configuration already stored is left
        // untouched.
        val label = "MISARIX SDK"
        SdkLogger.log(
            LogLevel.DEBUG,
            label,
            "storeConfiguration() called" + "userContext: " +
                    if (configuration != null) {
                        configuration.userContext::class.java.simpleName
                    } else {
                        "null"
                    },
            true
        )
        if(configuration != null) {
            val editor = preferences.value.edit()
            val key = Keys.CONFIGURATION
            try {
                // The configuration is serialized and then encrypted. If encryption returns null
                // or any step throws, the key is removed rather than leaving an older encrypted
                // value in place.
                val converted = SerializationConfig.json.encodeToString<Configuration>(
                    SerializationConfig.json.serializersModule.serializer(),
                    configuration
                )
                val encrypted = SerializationConfig.keyStoreCipher.value.encrypt(converted, key)
                if (encrypted != null) {
                    editor.putString(key, encrypted)
                } else {
                    editor.remove(key)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                editor.remove(key)
            }
            editor.apply()
            SdkLogger.log(
                LogLevel.INFO,
                label,
                "Configuration stored successfully",
                true
            )
        }
    }
    /**
     * Returns null when nothing is stored, when decryption yields null, or when decryption or
     * decoding throws; errors are printed and never rethrown.
     */
    override fun getConfiguration(): Configuration? {
        val key = Keys.CONFIGURATION
        val raw = preferences.value.getString(key, null)
        var result: Configuration? = null
        if (raw != null) {
            try {
                val decrypted = SerializationConfig.keyStoreCipher.value.decrypt(raw, key)
                if (decrypted != null) {
                    result = SerializationConfig.json.decodeFromString<Configuration?>(
                        SerializationConfig.json.serializersModule.serializer(),
                        decrypted
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }
    /**
     * The preference entry is removed even if clearing the cipher's key throws, because the editor
     * is applied after the catch.
     */
    override fun clearConfiguration() {
        val editor = preferences.value.edit()
        val key = Keys.CONFIGURATION
        editor.remove(key)
        try {
            SerializationConfig.keyStoreCipher.value.clear(key)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        editor.apply()
    }
    /**
     * Null models are ignored, so storing null does not erase a stored rev user; clearRevUser does
     * that.
     */
    override fun storeRevUser(model: RevUserApiModel?) {
        if (model == null) {
            return
        }
        val editor = preferences.value.edit()
        val key = Keys.REV_USER
        try {
            // Follows the same encode, encrypt or remove sequence as storeConfiguration, under the
            // REV_USER key name.
            val converted = SerializationConfig.json.encodeToString<RevUserApiModel>(
                SerializationConfig.json.serializersModule.serializer(),
                model
            )
            val encrypted = SerializationConfig.keyStoreCipher.value.encrypt(converted, key)
            if (encrypted != null) {
                editor.putString(key, encrypted)
            } else {
                editor.remove(key)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            editor.remove(key)
        }
        editor.apply()
    }
    override fun clearRevUser() {
        val editor = preferences.value.edit()
        val key = Keys.REV_USER
        editor.remove(key)
        try {
            SerializationConfig.keyStoreCipher.value.clear(key)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        editor.apply()
    }

    /**
     * These are the stored key strings, and changing one orphans values already saved under the
     * old name. USER_ID's string differs from its constant name, so match the string, not the
     * name.
     */
    private object Keys {
        const val EXPIRE_DATE = "EXPIRE_DATE"
        const val USER_ID = "REV_USER_ID"
        const val THEME = "PLUG_THEME"
        const val SESSION_TOKEN = "SESSION_TOKEN"
        const val CONFIGURATION = "CONFIGURATION"
        const val REV_USER = "REV_USER"
    }
}
