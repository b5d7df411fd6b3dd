package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.UserContext

/**
 * Task responsible for anonymous user identification.
 * 
 * This class encapsulates the logic for identifying users
 * with an anonymous ID.
 */
internal class AnonymousIdentifyTask(private val anonymousId: String) {
    /**
     * Executes the task to identify an anonymous user.
     * Creates a UserContext.Anonymous instance and passes it to identify.
     */
    suspend fun execute() {
        // Create anonymous configuration
        val anonymousConfig = UserContext.Anonymous(userId = anonymousId)
        
        // Identify user with anonymous config
        SdkRegistry.userIdentifier.identify(anonymousConfig)
    }
}
