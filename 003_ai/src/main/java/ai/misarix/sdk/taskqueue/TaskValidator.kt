/*
 * Decides whether a queued task may run, checking in order: an already processed task may not run
 * again unless allowsRerun is set, its precondition must hold for the current SDK state, and any
 * parent task must already be processed.
 */
package ai.misarix.sdk.taskqueue

import ai.misarix.sdk.model.taskqueue.TaskContext
import ai.misarix.sdk.utils.SdkLogger
import com.userexperior.networkmodels.logging.LogLevel

class TaskValidator {
    fun isExecutable(context: TaskContext): Boolean {
        if (!context.currentTask.allowsRerun && context.processedTasks.contains(context.currentTask)) {
            return false
        }

        if (!context.currentTask.precondition(context.state)) {
            SdkLogger.log(LogLevel.DEBUG, "MISARIX SDK",  "Precondition for task: ${context.currentTask.name} not satisfied", false)
            return false
        }

        val parentTask = context.currentTask.parentTask
        if (parentTask != null) {
            if (!context.processedTasks.contains(parentTask)) {
                return false
            }

            val parentResult = parentTask.executionResult
            // A parent with no recorded result counts as not successful, so such dependents keep
            // waiting.
            if (context.currentTask.executeOnlyOnParentSuccess && (parentResult == null || !parentResult.isSuccess)) {
                return false
            }

        }

        return true
    }
}
