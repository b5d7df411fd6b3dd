/*
 * Holds at most one Task per TaskType in a plain map. Storing under a type replaces that type's
 * earlier task, and getTask returns null for a type not stored since the last clear.
 */
package ai.misarix.sdk.taskqueue

import ai.misarix.sdk.model.taskqueue.Task

class TaskStore {
    enum class TaskType {
        LOCAL_CONFIGURATION,
        REMOTE_CONFIGURATION,
        IDENTIFICATION,
        RECORDING_TASK,
        UPDATE_USER,
        REGISTER_PUSH_NOTIFICATIONS,
        UNREGISTER_PUSH_NOTIFICATIONS,
        PROCESS_PUSH_NOTIFICATION
    }

    private var tasks: MutableMap<TaskType, Task> = mutableMapOf()

    fun getTask(type: TaskType): Task? {
        return tasks[type]
    }

    fun storeTask(type: TaskType, task: Task) {
        tasks[type] = task
    }

    fun clearTasks() {
        tasks.clear()
    }
}
