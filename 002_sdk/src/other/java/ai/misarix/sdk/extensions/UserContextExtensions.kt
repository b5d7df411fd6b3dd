/*
 * Checks whether a user context fits the current configuration. Before initialization, or when the
 * current context is None, Anonymous or missing, any context passes; Identified and Verified
 * contexts must match the same kind.
 */
package ai.misarix.sdk.extensions

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.UserContext

internal fun UserContext.isCompatibleContext(): Boolean {
    if (MisaRix.state != SdkState.INITIALIZED) {
        return true
    }

    val currentUserContext = SdkRegistry.configurationOrNull?.userContext

    return when (currentUserContext) {
        is UserContext.None -> true
        is UserContext.Anonymous -> true
        is UserContext.Identified -> this is UserContext.Identified
        is UserContext.Verified -> this is UserContext.Verified
        null -> true
    }
}
