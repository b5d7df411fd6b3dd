/*
 * Wraps a suspending action as a task with an optional state precondition and parent link, and
 * records the outcome of its run.
 */
package ai.misarix.sdk.model.taskqueue

import ai.misarix.sdk.interfaces.SdkState
import java.util.UUID

data class Task(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "unnamed",
    val precondition: (SdkState) -> Boolean = { true },
    val parentTask: Task? = null,
    val allowsRerun: Boolean = true,
    val executeOnlyOnParentSuccess: Boolean = false,
    private val action: suspend () -> Unit,
) {

    // Stays null until execute runs, then holds either success or the caught failure.
    var executionResult: Result<Unit>? = null
        private set

    // Runs the action, catching any failure, and remembers the outcome.
    suspend fun execute(): Result<Unit> = runCatching { action() }.also { executionResult = it }

    override fun equals(other: Any?): Boolean {
        if (other !is Task) {
            return false
        }

        // Equality rests on id alone, so copies with different fields still match in sets and
        // maps.
        return this.id == other.id
    }

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name
}
