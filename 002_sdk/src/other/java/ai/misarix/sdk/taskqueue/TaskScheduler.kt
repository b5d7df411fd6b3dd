package ai.misarix.sdk.taskqueue

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.interfaces.taskqueue.TaskValidator
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.model.taskqueue.TaskContext
import ai.misarix.sdk.utils.SdkLogger
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * `TaskScheduler` is responsible for managing the execution of tasks in the SDK.
 * It determines which task should be executed next based on its eligibility.
 * Additionally, it handles the state management during task execution.
 *
 * @property state The current state of the SDK.
 * @property tasks The queue of tasks to be processed.
 * @property processedTasks A set of tasks that have been processed.
 * @property validator Validator to determine if a task is eligible for execution.
 */
class TaskScheduler(
    private var state: SdkState,
    private val tasks: ConcurrentLinkedQueue<Task>,
    private val processedTasks: MutableSet<Task>,
    private val validator: TaskValidator,
) {
    /**
     * Keyed by task name, so tasks that share a name share one count. The count is cleared on
     * success.
     */
    private val retryCounts = mutableMapOf<String, Int>()

    /**
     * Sets a new state for the task scheduler.
     *
     * @param newState The new state to be set.
     */
    fun setState(newState: SdkState) {
        state = newState
        // Also pushes the state to MisaRix, unlike markFailed, which changes only this scheduler's
        // state.
        MisaRix.setState(state)
    }

    /**
     * Processes the given task by adding it to the task queue and initiating the processing loop.
     *
     * @param task The task to be processed.
     */
    suspend fun processTask(task: Task) {
        enqueue(task)
        // The loop runs until no queued task is eligible; ineligible tasks stay queued for a later
        // call.
        runLoop()
    }

    /**
     * Enqueues a task in the tasks queue.
     *
     * @param task The task to be enqueued.
     */
    private fun enqueue(task: Task) {
        SdkLogger.debug("MISARIX SDK", "Enqueueing task $task, total tasks ${tasks.size}")
        tasks.add(task)
    }

    /**
     * The core processing loop of the scheduler.
     * Continuously finds and executes the next eligible task until no more tasks are available.
     */
    private suspend fun runLoop() {
        while (true) {
            val task = nextTask() ?: break
            executeTask(task)
        }
    }

    /**
     * Executes the provided task.
     *
     * @param task The task to be executed.
     */
    private suspend fun executeTask(task: Task) {
        val retryCount = retryCounts.getOrDefault(task.name, 0)
        // A failed task stays queued and is picked again. After three failed attempts (counts 1,
        // 2, 3), the fourth pick removes it and sets the error state.
        if (retryCount >= 3) {
            SdkLogger.debug("MISARIX SDK", "Task $task exceeded maximum retry count")
            retryCounts.remove(task.name) // A later task with this name starts with a fresh count
            markFailed(task, Exception("Maximum retry count exceeded"))
        } else {
            SdkLogger.debug("MISARIX SDK", "Executing task $task")
            val result = task.execute()
            result.onSuccess {
                markExecuted(task)
                retryCounts.remove(task.name)
            }
            result.onFailure {
                retryCounts[task.name] = retryCount + 1
                SdkLogger.error("Task $task failed attempt")
            }
        }
    }

    private fun markExecuted(task: Task) {
        // Recorded before removal, so children of this task can pass the parent check on the next
        // pick.
        processedTasks.add(task)
        tasks.remove(task)
        SdkLogger.debug(
            "MISARIX SDK",
            "Task $task executed successfully, left tasks ${tasks.size}"
        )
    }

    private fun markFailed(
        task: Task,
        result: Exception
    ) {
        SdkLogger.debug("MISARIX SDK", "Task $task failed with error $result")
        // Not added to processedTasks, so tasks whose parent is this one never become eligible.
        tasks.remove(task)
        state = SdkState.ERROR
    }

    /**
     * Retrieves the next eligible task for execution.
     *
     * The method iterates over the tasks in queue order.
     * A task is considered eligible for execution if:
     * 1. It has not been processed yet or allows re-running.
     * 2. Its precondition is met based on the current state of the SDK.
     * 3. Its parent task meets the requirements (if there's a parent task).
     * 3.1. Dependencies are ran
     * 3.2. Optionally are successful
     *
     * @return Eligible task for execution or null if no task is eligible.
     */
    private fun nextTask(): Task? {
        SdkLogger.debug("MISARIX SDK", "Finding the next executable task:\n$tasks")
        var task =
            try {
                tasks.firstOrNull { task ->
                    val taskCtx =
                        TaskContext(
                            state,
                            processedTasks,
                            task,
                        )
                    validator.isEligible(taskCtx)
                }
            } catch (e: Throwable) {
                // Any throw from the validator or a precondition ends the current loop as if no
                // task were eligible.
                SdkLogger.error("Error finding next executable task: ${e.message}")
                null
            }

        if (task == null) {
            SdkLogger.debug("MISARIX SDK", "No executable task found")
        }

        return task
    }
}
