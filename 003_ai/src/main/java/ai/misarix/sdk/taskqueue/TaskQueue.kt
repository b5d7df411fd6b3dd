/*
 * Keeps pending tasks and runs whichever one the validator first finds executable, repeating until
 * none qualifies. Successful tasks move into processedTasks, which later tasks' parent and rerun
 * checks read. Failures stay queued and are counted per task name. Once a name reaches maxRetries,
 * the task is dropped and state becomes ERROR, which every later precondition check sees.
 */
package ai.misarix.sdk.taskqueue

import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.model.taskqueue.TaskContext
import ai.misarix.sdk.utils.SdkLogger
import com.userexperior.networkmodels.logging.LogLevel
import java.util.concurrent.ConcurrentLinkedQueue

class TaskQueue {
    var state: SdkState = SdkState.UNINITIALIZED
    private val tasks: ConcurrentLinkedQueue<Task> = ConcurrentLinkedQueue()
    private val processedTasks: MutableSet<Task> = mutableSetOf() // Store executed tasks for precondition checking
    private val validator = TaskValidator()
    private val maxRetries = 3 // Define maximum retry limit
    private val retryCounts: MutableMap<String, Int> = mutableMapOf()

    suspend fun enqueue(task: Task) {
        addTask(task)
        processAll()
    }

    fun addTask(task: Task) {
        SdkLogger.log(LogLevel.WARN, "MISARIX SDK", "Enqueueing task $task, total tasks ${tasks.size}", false)
        tasks.add(task)
    }

    /**
     * Ends only when no queued task is executable; a failing task stays queued and may be picked
     * again at once.
     */
    suspend fun processAll() {
        while (true) {
            val nextTask = nextExecutableTask() ?: break
            execute(nextTask)
        }
    }

    suspend fun execute(task: Task) {
        val retryCount = retryCounts.getOrDefault(task.name, 0)

        // Example: a lone task that always fails runs with counts 0, 1 and 2; the fourth pick sees
        // 3 and drops it without running, so it runs three times.
        if (retryCount >= maxRetries) {
            SdkLogger.log(LogLevel.DEBUG, "MISARIX SDK", "Task $task exceeded maximum retry count", false)
            retryCounts.remove(task.name) // A later task with this name starts with a fresh count
            markFailed(task, Exception("Maximum retry count exceeded"))
            return
        }
        SdkLogger.log(LogLevel.DEBUG, "MISARIX SDK", "Executing task $task", false)
        val result = task.execute()
        if (result.isSuccess) {
            markExecuted(task)
            retryCounts.remove(task.name) // Reset retry count on success
        }
        result.exceptionOrNull()?.let {
            // The failed task is not removed, so processAll keeps retrying it while it stays
            // executable.
            retryCounts[task.name] = retryCount + 1
            SdkLogger.log(LogLevel.DEBUG, "MISARIX SDK", "Task $task failed attempt", true)
        }
    }

    fun markExecuted(task: Task) {
        processedTasks.add(task)
        tasks.remove(task)
        SdkLogger.log(
            LogLevel.DEBUG,
            "MISARIX SDK",
            "Task $task executed successfully, left tasks ${tasks.size}",
            false
        )
    }

    fun markFailed(task: Task, e: Exception) {
        SdkLogger.log(LogLevel.DEBUG, "MISARIX SDK", "Task $task failed with error $e", false)
        tasks.remove(task)
        state = SdkState.ERROR
    }

    fun nextExecutableTask(): Task? {
        SdkLogger.log(LogLevel.DEBUG, "MISARIX SDK", "Finding the next executable task:\n$tasks", false)
        // An exception thrown while checking any task makes this return null, which stops
        // processAll.
        val nextTask = runCatching {
            tasks.firstOrNull { validator.isExecutable(TaskContext(state, processedTasks, it)) }
        }.getOrElse { e ->
            SdkLogger.error("Error finding next executable task: ${e.message}")
            null
        }

        if (nextTask == null) {
            SdkLogger.log(LogLevel.DEBUG, "MISARIX SDK", "No executable task found", false)
        }
        return nextTask
    }
}
