/*
 * Runs queued suspend blocks in order on one coroutine launched in the given scope. offer only
 * queues, while drain starts that coroutine unless one is already running or nothing is queued.
 */
package ai.misarix.sdk.taskqueue

import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TaskLoop(private val scope: CoroutineScope) {
    private val queue = ConcurrentLinkedQueue<suspend () -> Unit>()
    @Volatile
    private var running = false

    /** Adds a block to run at the next drain. */
    fun offer(block: suspend () -> Unit) {
        queue.offer(block)
    }

    @Synchronized
    fun enqueueAndProcess(block: suspend () -> Unit) {
        queue.offer(block) // Add the new task to the queue
        drain()
    }

    @Synchronized
    fun drain() {
        if (running || queue.isEmpty()) {
            return
        }
        running = true
        scope.launch {
            try {
                while (!queue.isEmpty()) {
                    val task = queue.poll() ?: break
                    task()
                }
            } finally {
                // Clearing the flag before the re-check lets blocks queued while the loop was
                // finishing start a fresh drain instead of being left waiting.
                running = false
                if (!queue.isEmpty()) {
                    drain()
                }
            }
        }
    }
}
