/*
 * Makes sure an access token exists, re-running identification from saved data when there is none.
 * It returns true only if SdkRegistry.configurationOrNull holds a token afterward.
 */
package ai.misarix.sdk.utils

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.userIdentifier

internal object UserIdentityHelper {
    suspend fun ensureUserIdentified(): Boolean {
        val config = SdkRegistry.configurationOrNull
        if (config?.accessToken != null) return true

        val prefs = SdkRegistry.preferences
        val configuration = prefs?.configuration
        // The user id comes from the saved configuration's user context, or else from the
        // "REV_USER_ID" shared preference.
        val userId = configuration?.userContext?.userIdentifier
            ?: SdkRegistry.preferences?.sharedPreferences?.getString("REV_USER_ID", null)

        if (userId == null) {
            SdkLogger.error("User ID was not passed or identification was not done before")
            return false
        }

        // With no saved configuration, the user is identified as unverified using the id found
        // above; otherwise the saved user is restored.
        if (configuration == null) {
            SdkLogger.error("Could not fetch saved configuration, automatically identifying an unverified user")
            SdkRegistry.identifyExecutorLazy.value.identifyUnverifiedUser(UserContext.Identified(Identification(userId)))
        } else {
            SdkRegistry.identifyExecutorLazy.value.restoreSavedUser()
        }

        // Check if identify call actually succeeded by verifying token
        val resultConfig = SdkRegistry.configurationOrNull
        // Reading the configuration again after the identify call shows whether that call produced
        // a token.
        return resultConfig?.accessToken != null
    }
}
