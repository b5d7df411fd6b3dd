package ai.misarix.sdk.taskqueue

import ai.misarix.sdk.interfaces.taskqueue.TaskValidator
import ai.misarix.sdk.model.taskqueue.TaskContext
import android.util.Log

/**
 * Checks run in order, and the first failing check returns false.
 */
class DefaultTaskValidator : TaskValidator {
    override fun isValid(context: TaskContext): Boolean {
        // Check if the task is allowed to be rerun
        if (!context.currentTask.allowsRerun && context.processedTasks.contains(context.currentTask)) {
            return false
        }

        // Validate the task's precondition
        if (!context.currentTask.precondition(context.state)) {
            Log.d("MISARIX SDK", "Precondition for task: ${context.currentTask.name} not satisfied")
            return false
        }

        // Validate the parent task
        context.currentTask.parentTask?.let { parent ->
            if (!context.processedTasks.contains(parent)) {
                // parent is not processed yet, do not execute current task
                return false
            }
            // A parent with no execution result is treated like a failed parent and blocks the
            // child.
            if (context.currentTask.executeOnlyOnParentSuccess) {
                parent.executionResult?.isSuccess?.let { isSuccess ->
                    if (!isSuccess) {
                        // parent failed, so current task must not be processed
                        return false
                    }
                } ?: run {
                    return false
                }
            }
        }

        return true
    }
}
