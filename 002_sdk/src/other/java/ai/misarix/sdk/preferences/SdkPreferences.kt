/*
 * Keeps SDK session state in a private SharedPreferences file named MISARIX_PREFERENCES. Simple
 * values such as the expiry time, user id, theme and session token are stored as is. The
 * configuration and rev user are serialized to JSON and encrypted through the KeyStoreCipher in
 * SdkGlobals, using the preference key as the key-store alias. Each clear method removes the
 * stored value, and the clear methods for the two encrypted entries also delete their key-store
 * entry. Writes go through the androidx edit block, which applies the changes when the block ends.
 */
package ai.misarix.sdk.preferences

import ai.misarix.sdk.extensions.SdkGlobals
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.revuser.RevUserApiModel
import ai.misarix.sdk.security.KeyStoreCipher
import ai.misarix.sdk.utils.SdkLogger
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.concurrent.TimeUnit
import kotlinx.serialization.decodeFromString

internal class SdkPreferences(val context: Context) : Preferences {

    /**
     * The file is not opened until a method first needs it.
     */
    val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("MISARIX_PREFERENCES", Context.MODE_PRIVATE)
    }

    override fun setExpireDate(expireDate: Long) {
        preferences.edit { putLong("EXPIRE_DATE", expireDate) }
    }

    override fun getExpireDate(): Long {
        return preferences.getLong("EXPIRE_DATE", 0L)
    }

    override fun clearExpireDate() {
        preferences.edit { remove("EXPIRE_DATE") }
    }

    override fun isExpired(): Boolean {
        // -1 means the session never expires. Any other value is read as seconds and counts as
        // expired ten minutes early: for 1000 the limit is 1000 × 1000 − 600000 = 400000 ms, so
        // any current time above that is expired.
        val expireWindow = TimeUnit.MINUTES.toMillis(10)
        val now = System.currentTimeMillis()
        val expireDate = preferences.getLong("EXPIRE_DATE", now)
        if (expireDate == -1L) {
            return false
        }
        return now > (expireDate * 1000 - expireWindow)
    }

    override fun setRevUserId(userId: String) {
        preferences.edit { putString("REV_USER_ID", userId) }
    }

    override fun getRevUserId(): String? {
        return preferences.getString("REV_USER_ID", null)
    }

    override fun clearRevUserId() {
        preferences.edit { remove("REV_USER_ID") }
    }

    override fun setPlugTheme(theme: MisaRixTheme) {
        // Stores the theme name string, which SupportBottomSheetFragment reads back from
        // PLUG_THEME.
        preferences.edit { putString("PLUG_THEME", theme.themeName) }
    }

    override fun clearPlugTheme() {
        preferences.edit { remove("PLUG_THEME") }
    }

    override fun setSessionToken(token: String) {
        preferences.edit { putString("SESSION_TOKEN", token) }
    }

    override fun clearSessionToken() {
        preferences.edit { remove("SESSION_TOKEN") }
    }

    override fun storeConfiguration(configuration: Configuration?) {
        SdkLogger.debug("MISARIX SDK", "storeConfiguration() called" + "userContext: ${configuration?.userContext?.javaClass?.simpleName}")
        // A null configuration returns early, leaving any stored value in place and skipping the
        // info log.
        if (configuration == null) return
        preferences.edit {
            val alias = "CONFIGURATION"
            try {
                val jsonString = SdkGlobals.json.encodeToString(Configuration.serializer(), configuration)
                val encrypted = (SdkGlobals.security as KeyStoreCipher).encrypt(jsonString, alias)
                // A null cipher result or any exception removes the key, so no stale encrypted
                // value outlives a failed write.
                if (encrypted != null) {
                    putString("CONFIGURATION", encrypted)
                } else {
                    remove("CONFIGURATION")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                remove("CONFIGURATION")
            }
        }
        SdkLogger.info("MISARIX SDK", "Configuration stored successfully")
    }

    override fun getConfiguration(): Configuration? {
        val alias = "CONFIGURATION"
        val encrypted = preferences.getString("CONFIGURATION", null)
        return if (encrypted != null) {
            try {
                // Returns null when nothing is stored, when decryption gives null, or when
                // decrypting or decoding throws.
                val jsonString = (SdkGlobals.security as KeyStoreCipher).decrypt(encrypted, alias)
                if (jsonString != null) {
                    SdkGlobals.json.decodeFromString<Configuration?>(jsonString)
                } else {
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    override fun clearConfiguration() {
        val alias = "CONFIGURATION"
        // The preference is removed even if deleting the key-store entry fails; that failure is
        // only printed.
        preferences.edit {
            remove("CONFIGURATION")
            val cipher = SdkGlobals.security as KeyStoreCipher
            try {
                cipher.keyStore.deleteEntry(alias)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun storeRevUser(revUserApiModel: RevUserApiModel?) {
        // As in storeConfiguration, a null model leaves any stored rev user untouched.
        if (revUserApiModel == null) return
        preferences.edit {
            val alias = "REV_USER"
            try {
                val jsonString = SdkGlobals.json.encodeToString(RevUserApiModel.serializer(), revUserApiModel)
                val encrypted = (SdkGlobals.security as KeyStoreCipher).encrypt(jsonString, alias)
                if (encrypted != null) {
                    putString("REV_USER", encrypted)
                } else {
                    remove("REV_USER")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                remove("REV_USER")
            }
        }
    }

    override fun getRevUser(): RevUserApiModel? {
        val alias = "REV_USER"
        // Follows the same null rules as getConfiguration, under the REV_USER key and alias.
        val encrypted = preferences.getString("REV_USER", null)
        return if (encrypted != null) {
            try {
                val jsonString = (SdkGlobals.security as KeyStoreCipher).decrypt(encrypted, alias)
                if (jsonString != null) {
                    SdkGlobals.json.decodeFromString<RevUserApiModel?>(jsonString)
                } else {
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    override fun clearRevUser() {
        val alias = "REV_USER"
        // Removal and key deletion follow clearConfiguration, under the REV_USER alias.
        preferences.edit {
            remove("REV_USER")
            val cipher = SdkGlobals.security as KeyStoreCipher
            try {
                cipher.keyStore.deleteEntry(alias)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
