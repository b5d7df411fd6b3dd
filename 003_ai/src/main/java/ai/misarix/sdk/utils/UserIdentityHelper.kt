/*
 * Checks that an access token exists before the SDK calls that need one, and returns whether a
 * token is present afterwards. If the in-memory configuration has no token, it looks for a user ID
 * and then either restores the saved session or identifies the user as unverified.
 */
package ai.misarix.sdk.utils

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.getUserIdentifier

internal object UserIdentityHelper {

    suspend fun ensureUserIdentified(): Boolean {
        val config: Configuration? = SdkRegistry.configurationOrNull
        // An existing token returns at once, without reading preferences.
        config?.accessToken?.let { return true }

        val preferences = SdkRegistry.preferencesOrNull
        val preferenceConfig = preferences?.getConfiguration()
        // The saved configuration's identifier wins, and the stored "REV_USER_ID" string is only
        // the fallback.
        val userId = preferenceConfig?.userContext?.getUserIdentifier() ?: run {
            preferences?.getPreferences()
                ?.getString("REV_USER_ID", null)
        }

        if (userId == null) {
            SdkLogger.error("User ID was not passed or identification was not done before")
            return false
        }

        if (preferenceConfig == null) {
            SdkLogger.error("Could not fetch saved configuration, automatically identifying an unverified user")
            SdkRegistry.userIdentifier.identifyUnverified(
                UserContext.Identified(
                    Identification(userId)
                )
            )
        } else {
            // Because a saved configuration exists, the stored session is restored instead of
            // identifying the user again.
            SdkRegistry.userIdentifier.restoreSavedSession()
        }

        // The result rests only on whether the identify or restore call left a token in the
        // registry's configuration.
        return SdkRegistry.configurationOrNull?.accessToken != null
    }
}
