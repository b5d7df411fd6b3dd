package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry
import android.content.Context

/**
 * Task responsible for registering a push notification token.
 * 
 * This class encapsulates the logic for registering push tokens
 * with the SDK for push notification handling.
 */
internal class PushTokenRegistrationTask(
    private val context: Context,
    private val pushToken: String
) {
    /**
     * Executes the task to register a push notification token.
     * Passes the context and token to the push notification executor.
     */
    suspend fun execute() {
        // Register push token with SDK for push notification handling
        SdkRegistry.pushNotificationExecutor.processPushNotification(context, pushToken)
    }
}
