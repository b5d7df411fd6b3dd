package ai.misarix.sdk.taskqueue

import ai.misarix.sdk.interfaces.taskqueue.TaskValidator
import ai.misarix.sdk.model.taskqueue.TaskContext
import ai.misarix.sdk.utils.SdkLogger

class TaskEligibilityValidator : TaskValidator {
    /**
     * Determines whether a given task is eligible for execution.
     *
     * @param context The context holding the task to check eligibility for.
     * @return True if the task is eligible for execution, false otherwise.
     */
    override fun isEligible(context: TaskContext): Boolean {
        // A task that has already been processed is skipped unless it allows reruns.
        if (!context.currentTask.allowsRerun && context.processedTasks.contains(context.currentTask)
        ) {
            return false
        }

        val preconditionSatisfied = context.currentTask.precondition(context.state)
        if (!preconditionSatisfied) {
            SdkLogger.log("MISARIX SDK", "Precondition for task: ${context.currentTask.name} not satisfied")
        }
        if (!preconditionSatisfied) {
            return false
        }

        val parent = context.currentTask.parentTask
        if (parent != null) {
            // A child stays in the queue until its parent is in processedTasks.
            if (context.processedTasks.contains(parent)) {
                // When success is required, a missing execution result counts as failure.
                val resultSuccess = parent.executionResult?.isSuccess
                // If the current task runs only after a successful parent execution,
                // the parent's result must be present and successful
                if (context.currentTask.executeOnlyOnParentSuccess &&
                    (resultSuccess == null || !resultSuccess)
                ) {
                    return false
                }
            } else {
                return false
            }
        }

        return true
    }
}
