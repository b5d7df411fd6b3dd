package ai.misarix.sdk.executors

import ai.misarix.sdk.model.Identification

/**
 * This wraps performUserUpdate as a suspend function value, used as a task body.
 */
internal class IdentificationLambda(
    val owner: DefaultUpdateUserExecutor,
    val identification: Identification,
) : suspend () -> Unit {
    override suspend fun invoke() {
        owner.updateUserAction(identification)
    }
}
