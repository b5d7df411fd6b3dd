/*
 * Holds a token and device id and, when run, forwards them with the context to the owning
 * executor's registration.
 */
package ai.misarix.sdk.executors

import android.content.Context

/**
 * Task for registering device tokens.
 */
internal class TokenRegistrationTask(
    private val owner: PushNotificationExecutor,
    private val context: Context,
    private val token: String,
    private val deviceId: String,
) {
    suspend fun run() {
        owner.registerDeviceToken(context, token, deviceId)
    }
}
