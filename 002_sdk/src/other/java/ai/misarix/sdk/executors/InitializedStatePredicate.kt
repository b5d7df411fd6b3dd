/*
 * Predicate that is true only for the INITIALIZED SDK state.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.interfaces.SdkState

internal object InitializedStatePredicate : (SdkState) -> Boolean {
    override fun invoke(state: SdkState): Boolean = state == SdkState.INITIALIZED
}
