/*
 * Bundles the SDK state, the tasks already processed, and the task now being run.
 */
package ai.misarix.sdk.model.taskqueue

import ai.misarix.sdk.interfaces.SdkState

data class TaskContext(val state: SdkState, val processedTasks: Set<Task>, val currentTask: Task)
