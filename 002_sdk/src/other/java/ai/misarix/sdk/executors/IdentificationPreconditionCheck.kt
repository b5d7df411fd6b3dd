/*
 * Decides whether identification may run for a given SDK state, and logs each decision at debug
 * level.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.utils.SdkLogger

/**
 * Precondition check for IdentifyExecutor.
 */
internal object IdentificationPreconditionCheck : (SdkState) -> Boolean {
    override fun invoke(state: SdkState): Boolean {
        // Allow execution if state is CONFIGURED, INITIALIZED, or ERROR
        val allowed = when (state) {
            // ERROR passes too, so identification can still be tried after an error; any state not
            // listed falls to else and is refused.
            SdkState.CONFIGURED,
            SdkState.INITIALIZED,
            SdkState.ERROR -> true

            else -> false
        }

        SdkLogger.debug(
            "MISARIX SDK",
            "Identification task precondition check - currentState: $state, allowed: $allowed",
        )
        return allowed
    }
}
