/*
 * Task precondition that accepts only the INITIALIZED state and rejects CONFIGURED.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.interfaces.SdkState

internal object InitializedStateFilter : (SdkState) -> Boolean {
    override fun invoke(state: SdkState): Boolean {
        return state == SdkState.INITIALIZED
    }
}
