/*
 * Task precondition that accepts the SDK state only when it is CONFIGURED or INITIALIZED.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.interfaces.SdkState

internal object ConfiguredOrInitializedFilter : (SdkState) -> Boolean {
    override fun invoke(state: SdkState): Boolean {
        return state == SdkState.CONFIGURED || state == SdkState.INITIALIZED
    }
}
