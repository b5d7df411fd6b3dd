package ai.misarix.sdk.extensions

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.InternalSDK
import ai.misarix.sdk.interfaces.State
import ai.misarix.sdk.model.UserContext

// true if it is allowed transition to the new state from the current state,
// false otherwise
internal fun UserContext.isTransitionAllowed(): Boolean {
    // Before initialization, any user context may be set.
    if (MisaRix.state != State.INITIALIZED) {
        return true
    }

    // Once initialized, identified and verified users may only switch to the same kind of context.
    return when (InternalSDK.configuration.userContext) {
        is UserContext.Anonymous -> true
        is UserContext.Identified -> this is UserContext.Identified
        is UserContext.Verified -> this is UserContext.Verified
        is UserContext.None -> true
    }
}
