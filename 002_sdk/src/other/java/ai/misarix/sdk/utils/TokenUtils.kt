package ai.misarix.sdk.utils

import ai.misarix.sdk.InternalSDK
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.model.UserContext
import android.util.Log

/**
 * Ensures that there is a non-anonymous access token available.
 * If no such token is found, the stored user is identified again through the identification executor,
 * as a verified user when a session token is stored and as an unverified user otherwise.
 *
 * @return Whether an access token is available afterwards.
 */
internal suspend fun ensureNonAnonymousAccessToken(): Boolean {
    // If a non-anonymous access token is already set, we can return immediately.
    if (InternalSDK.configuration.accessToken != null &&
        InternalSDK.configuration.userContext !is UserContext.Anonymous
    ) {
        // A token held under an anonymous user context does not count, so that case falls through
        // to re-identification.
        return true
    }

    // If the access token is not found, the user is either not identified or is identified as anonymous.
    // We can use the identification executor to identify the user.
    val userId = InternalSDK.preferences.revUserId
    // Without a stored rev user id there is nothing to identify with, so it returns false without
    // calling the executor.
    if (userId == null) {
        Log.e("MISARIX SDK", "User ID was not passed or identification was not done before")
        return false
    } else {
        // A stored session token selects verified identification. Otherwise, the user is
        // identified unverified with only the id.
        val sessionToken = InternalSDK.sessionTokenStore?.getToken()
        if (sessionToken == null) {
            Log.e(
                "MISARIX SDK",
                "Could not fetch session token from token store or the user was not verified user"
            )
            InternalSDK.identificationExecutor.identifyUnverifiedUser(
                UserContext.Identified(
                    Identification(
                        id = userId
                    )
                )
            )
        } else {
            InternalSDK.identificationExecutor.identifyVerifiedUser(
                UserContext.Verified(
                    userId = userId,
                    sessionToken = sessionToken,
                    false
                )
            )
        }
    }

    // The result reports whether identification left an access token set. It does not check the
    // user context again.
    return InternalSDK.configuration.accessToken != null
}
