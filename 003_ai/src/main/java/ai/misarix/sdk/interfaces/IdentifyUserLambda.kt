package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.UserContext

/**
 * Builds the suspending task that identifies the given user.
 */
internal fun identifyUser(userContext: UserContext.Identified): suspend () -> Unit = {
    SdkRegistry.userIdentifier.identify(userContext)
}
