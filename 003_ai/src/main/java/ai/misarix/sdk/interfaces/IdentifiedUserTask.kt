package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.model.UserContext

/**
 * Task responsible for identified user identification.
 * 
 * This class encapsulates the logic for identifying users
 * with identification details.
 */
internal class IdentifiedUserTask(private val identification: Identification) {
    /**
     * Executes the task to identify a user with provided identification.
     * Creates a UserContext.Identified instance and passes it to identify.
     */
    suspend fun execute() {
        // Create identified configuration
        val identifiedConfig = UserContext.Identified(identification = identification)
        
        // Identify user with identified config
        SdkRegistry.userIdentifier.identify(identifiedConfig)
    }
}
