/*
 * Runs enqueued suspend blocks one at a time in a single coroutine launched in the given scope,
 * and the running flag keeps a second draining coroutine from starting.
 */
package ai.misarix.sdk.taskqueue

import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TaskQueue(private val scope: CoroutineScope) {
    private val tasks = ConcurrentLinkedQueue<suspend () -> Unit>()
    @Volatile
    private var running: Boolean = false

    @Synchronized
    fun enqueue(block: suspend () -> Unit) {
        tasks.offer(block)
        processQueue()
    }

    @Synchronized
    private fun processQueue() {
        if (!running && tasks.isNotEmpty()) {
            running = true

            scope.launch {
                try {
                    while (tasks.isNotEmpty()) {
                        val block = tasks.poll()
                        block?.invoke()
                    }
                } finally {
                    running = false
                    // This re-check catches a block enqueued after the loop found the queue empty
                    // but before running was reset, which enqueue skipped while running was true.
                    if (tasks.isNotEmpty()) {
                        processQueue()
                    }
                }
            }
        }
    }
}
