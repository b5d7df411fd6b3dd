package ai.misarix.sdk.executors

import ai.misarix.sdk.model.UserContext

/**
 * An executor that handles all code related to the different forms of identification.
 */
internal interface IdentificationExecutor {

    /**
     * Main entry-point method for identifying the user.
     */
    suspend fun identify(userContext: UserContext)

    /**
     * Helper method for identifying via an anonymous user context.
     */
    suspend fun identifyAnonymousUser(userContext: UserContext.Anonymous)

    /**
     * Helper method for identifying via an identified (unverified) user context.
     */
    suspend fun identifyUnverifiedUser(userContext: UserContext.Identified)

    /**
     * Helper method for identifying via a verified user context.
     */
    suspend fun identifyVerifiedUser(userContext: UserContext.Verified)

}
