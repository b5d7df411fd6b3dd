package ai.misarix.sdk.executors

import ai.misarix.sdk.model.Identification

/**
 * This wraps updateUserAction as a suspend function value, used as a task body.
 */
internal class UpdateUserActionLambda(
    val owner: DefaultUpdateUserExecutor,
    val identification: Identification,
) : suspend () -> Unit {
    override suspend fun invoke() {
        owner.updateUserAction(identification)
    }
}
