/*
 * Runs submitted suspend blocks one at a time, in the order they were offered, inside a coroutine
 * on the given scope. enqueueAndProcess adds a block, then starts a drain loop unless the flag
 * shows one is already running.
 */
package ai.misarix.sdk.taskqueue

import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CoroutineProcessor(private val scope: CoroutineScope) {
    private val queue = ConcurrentLinkedQueue<suspend () -> Unit>()
    @Volatile
    private var isProcessing = false

    @Synchronized
    private fun processQueue() {
        if (!isProcessing && !queue.isEmpty()) {
            isProcessing = true
            scope.launch {
                try {
                    while (!queue.isEmpty()) {
                        val block = queue.poll() ?: break
                        block.invoke() // Process the current block
                    }
                } finally {
                    // The flag is reset before the recheck so that processQueue can launch a new
                    // loop for blocks offered after the while test last found the queue empty.
                    isProcessing = false
                    // Check if new items were added while processing
                    if (!queue.isEmpty()) processQueue()
                }
            }
        }
    }

    @Synchronized
    fun enqueueAndProcess(block: suspend () -> Unit) {
        queue.offer(block) // Add the new task to the queue
        processQueue()
    }
}
