package ai.misarix.sdk.extensions

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.UserContext

/**
 * Determines if this UserContext can be applied.
 * This function checks the SDK state and the current user context:
 * - Before initialization, any context is allowed
 * - With no current context, or a None or Anonymous one, any context is allowed
 * - With an Identified current context, only Identified is allowed
 * - With a Verified current context, only Verified is allowed
 */
fun UserContext.canUseContext(): Boolean {
    // Before initialization, allow any context
    if (MisaRix.state != SdkState.INITIALIZED) return true
    
    // Get current user context from configurationOrNull
    val configuration = SdkRegistry.configurationOrNull
    // A null configuration counts as no current context, so any context is allowed. None and
    // Anonymous also allow any context. Identified and Verified accept only the same kind; for
    // example, a current Verified context rejects an Identified one.
    val currentContext = configuration?.userContext

    // Check based on current context type
    return when (currentContext) {
        /**
         * Case: Current context is Anonymous
         * All contexts can fire
         */
        is UserContext.Anonymous -> true

        /**
         * Case: Current context is Identified
         * Only Identified can fire
         */
        is UserContext.Identified -> (this is UserContext.Identified)

        /**
         * Case: Current context is Verified
         * Only Verified can fire
         */
        is UserContext.Verified -> (this is UserContext.Verified)

        /**
         * Case None: Allow all contexts to fire
         */
        is UserContext.None -> true

        /**
         * No current context: Allow all contexts to fire
         */
        null -> true
    }
}
