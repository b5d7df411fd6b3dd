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

    /** Keeps an existing task of that type; returns the task now registered. */
    fun addTaskIfNotExists(type: TaskType, task: Task): Task = tasksByType.getOrPut(type) { task }

    /** Forgets every registered task. */
    fun clear() {
        tasksByType.clear()
    }
}
