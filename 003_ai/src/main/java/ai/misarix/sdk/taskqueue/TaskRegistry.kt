package ai.misarix.sdk.taskqueue

import ai.misarix.sdk.model.taskqueue.Task

class TaskRegistry {
    /**
     * Holds one task per type; putTask replaces any earlier task of that type.
     */
    private val tasksByType: MutableMap<TaskType, Task> = mutableMapOf()

    fun getTask(type: TaskType): Task? = tasksByType[type]

    fun putTask(type: TaskType, task: Task) {
        tasksByType[type] = task
    }
}
