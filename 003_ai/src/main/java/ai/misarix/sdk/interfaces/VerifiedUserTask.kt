package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.UserContext

/**
 * Task responsible for verified user identification.
 * 
 * This class encapsulates the logic for identifying verified users
 * with user ID and authentication token.
 */
internal class VerifiedUserTask(
    private val userId: String,
    private val token: String
) {
    /**
     * Executes the task to identify a verified user.
     * Creates a UserContext.Verified instance with saveSessionToken=true and passes it to identify.
     */
    suspend fun execute() {
        // Create verified configuration with saveSessionToken=true
        val verifiedConfig = UserContext.Verified(
            userId = userId,
            sessionToken = token,
            saveSessionToken = true
        )
        
        // Identify user with verified config
        SdkRegistry.userIdentifier.identify(verifiedConfig)
    }
}
