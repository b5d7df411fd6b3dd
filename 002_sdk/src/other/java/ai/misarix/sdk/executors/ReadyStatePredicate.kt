package ai.misarix.sdk.executors

import ai.misarix.sdk.interfaces.SdkState

/**
 * Predicate / precondition check for tasks that require the SDK to be configured, including when
 * we are in INITIALIZED or ERROR state.
 */
internal object ReadyStatePredicate : (SdkState) -> Boolean {
    /**
     * Accepts the same three states as IdentificationPreconditionCheck but without logging; any
     * other state returns false.
     */
    override fun invoke(state: SdkState): Boolean =
        when (state) {
            SdkState.CONFIGURED, SdkState.INITIALIZED, SdkState.ERROR -> true
            else -> false
        }
}
