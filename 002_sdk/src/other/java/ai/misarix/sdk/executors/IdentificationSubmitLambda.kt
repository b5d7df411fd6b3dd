/*
 * Binds one identification to an executor as a suspend callable that forwards it to
 * updateUserAction.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.model.Identification

internal class IdentificationSubmitLambda(
    private val executor: DefaultUpdateUserExecutor,
    private val identification: Identification,
) {
    suspend operator fun invoke() {
        executor.updateUserAction(identification)
    }
}
