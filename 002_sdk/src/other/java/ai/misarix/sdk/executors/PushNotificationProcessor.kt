/*
 * Passes a push payload to the owning executor's handler, but only once the shared task queue
 * holds a configuration task.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.SdkLogger
import android.content.Context

/**
 * Processor for push notification handling.
 */
internal class PushNotificationProcessor(
    private val owner: PushNotificationExecutor,
    private val context: Context,
    private val payload: String,
) {
    suspend fun run() {
        val taskQueue = SdkRegistry.taskQueue
        // Either a local or a saved configuration task is enough; with neither, the payload is
        // dropped after logging.
        if (taskQueue.tasks[TaskType.LOCAL_CONFIGURATION] == null && taskQueue.tasks[TaskType.SAVED_CONFIGURATION] == null) {
            SdkLogger.error("The SDK has not been configured yet! Cannot process push notification.")
            return
        }

        owner.handlePushNotification(context, payload)
    }
}
