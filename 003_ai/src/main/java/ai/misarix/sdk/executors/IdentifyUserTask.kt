/*
 * Identifies the current user from a user context. It first passes the context's identifier to
 * UserExperior, then hands the context to the UserIdentifier method that matches its variant. A
 * failing UserExperior call is only logged, so the identification step below still runs.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.getClassName
import ai.misarix.sdk.model.getUserIdentifier
import ai.misarix.sdk.utils.SdkLogger
import com.userexperior.UserExperior
import com.userexperior.networkmodels.logging.LogLevel

internal class IdentifyUserTask(private val userContext: UserContext, private val executor: UserIdentifier) {

    suspend operator fun invoke() {
        SdkLogger.log(
            LogLevel.INFO,
            SdkLogger.TAG,
            "Executing identification task action for ${userContext.getClassName()}"
        )

        // The identifier may be null. It is passed on unchanged, and the logs print the text null
        // in its place.
        val userExperiorId = userContext.getUserIdentifier()

        SdkLogger.log(
            LogLevel.INFO,
            SdkLogger.TAG,
            "Setting UserExperior identifier: ${userExperiorId ?: "null"}"
        )

        try {
            UserExperior.setUserIdentifier(userExperiorId)
        } catch (e: Exception) {
            SdkLogger.log(
                LogLevel.ERROR,
                SdkLogger.TAG,
                "UserExperior.setUserIdentifier FAILED - identifier: ${userExperiorId ?: "null"}, error: ${e.message ?: "Unknown error"}"
            )
        }

        // Each variant goes to its own executor method. None reaches no executor and only logs an
        // error, although the UserExperior identifier has already been set above.
        when (userContext) {
            is UserContext.Anonymous -> {
                SdkLogger.log(LogLevel.INFO, SdkLogger.TAG, "Processing Anonymous user context")
                executor.identifyAnonymous(userContext)
            }

            is UserContext.Identified -> {
                SdkLogger.log(LogLevel.INFO, SdkLogger.TAG, "Processing Identified user context")
                executor.identifyUnverified(userContext)
            }

            is UserContext.Verified -> {
                SdkLogger.log(LogLevel.INFO, SdkLogger.TAG, "Processing Verified user context")
                executor.identifyVerified(userContext)
            }

            is UserContext.None -> {
                SdkLogger.log(
                    LogLevel.ERROR,
                    SdkLogger.TAG,
                    "Failed to identify, unknown user context"
                )
            }
        }
    }
}
