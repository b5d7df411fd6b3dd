package ai.misarix.sdk.executors

import ai.misarix.sdk.interfaces.SdkState

/**
 * An [SdkState] check that returns false for any state other than [SdkState.INITIALIZED].
 */
internal object InitializedStateCheck : (SdkState) -> Boolean {
    /**
     * Same test as InitializedStatePredicate; true only for INITIALIZED.
     */
    override fun invoke(state: SdkState): Boolean = state == SdkState.INITIALIZED
}
