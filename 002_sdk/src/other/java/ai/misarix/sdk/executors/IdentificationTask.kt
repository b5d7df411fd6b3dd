package ai.misarix.sdk.executors

import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.className
import ai.misarix.sdk.model.userIdentifier
import ai.misarix.sdk.utils.SdkLogger

/**
 * Task that performs user identification.
 */
internal class IdentificationTask(
    private val userContext: UserContext,
    private val handler: IdentifyExecutor,
) {
    /**
     * Only the identifier call below is guarded; exceptions from the handler methods reach the
     * caller.
     */
    suspend fun run() {
        SdkLogger.debug("MISARIX SDK", "Executing identification task action for ${userContext.className}")

        // Extract identifier before starting the main try block
        val identifier = userContext.userIdentifier

        // Forward the identifier to UserExperior; a failure there is only logged
        SdkLogger.debug("MISARIX SDK", "Setting UserExperior identifier: ${identifier ?: "null"}")
        // The identifier may be null and is passed on as null; any Exception is only logged, so
        // identification below still runs.
        try {
            com.userexperior.UserExperior.setUserIdentifier(identifier)
        } catch (e: Exception) {
            SdkLogger.warn("UserExperior.setUserIdentifier FAILED - identifier: ${identifier ?: "null"}, error: ${e.message ?: "Unknown error"}")
        }

        // Each context type goes to its own handler method, with Identified going to
        // identifyUnverifiedUser; None only logs a warning and calls no handler.
        when (val userIdentity = userContext) {
            is UserContext.Anonymous -> {
                SdkLogger.debug("MISARIX SDK", "Processing Anonymous user context")
                handler.identifyAnonymousUser(userIdentity)
            }

            is UserContext.Identified -> {
                SdkLogger.debug("MISARIX SDK", "Processing Identified user context")
                handler.identifyUnverifiedUser(userIdentity)
            }

            is UserContext.Verified -> {
                SdkLogger.debug("MISARIX SDK", "Processing Verified user context")
                handler.identifyVerifiedUser(userIdentity)
            }

            is UserContext.None -> {
                SdkLogger.warn("Failed to identify, unknown user context")
            }
        }
    }
}
