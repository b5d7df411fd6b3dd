/*
 * Hands a push payload to the executor to run on the main thread, but only once a local or saved
 * configuration task is present in the task registry.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.SdkLogger
import android.content.Context

internal class PushNotificationTask(
    private val executor: PushNotificationExecutor,
    private val context: Context,
    private val payload: String
) {
    suspend operator fun invoke() {
        // If both entries are missing, neither configuration has been registered, so the payload
        // is dropped rather than queued.
        if (SdkRegistry.taskRegistry.getTask(TaskType.LOCAL_CONFIGURATION) == null &&
            SdkRegistry.taskRegistry.getTask(TaskType.SAVED_CONFIGURATION) == null
        ) {
            SdkLogger.error("The SDK has not been configured yet! Cannot process push notification.")
            return
        }

        executor.runPushMessageOnMain(context, payload)
    }
}
