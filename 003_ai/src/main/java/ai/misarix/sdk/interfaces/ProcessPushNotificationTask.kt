package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry
import android.content.Context

/**
 * Task responsible for processing a push notification payload.
 * 
 * This class encapsulates the logic for handing a push payload
 * to the SDK for push notification handling.
 */
internal class ProcessPushNotificationTask(
    private val context: Context,
    private val payload: String
) {
    /**
     * Executes the task to process a push notification payload.
     * Passes the context and payload to the push notification executor.
     */
    suspend fun execute() {
        // Hand the push payload to the SDK for push notification handling
        SdkRegistry.pushNotificationExecutor.processPushNotification(context, payload)
    }
}
