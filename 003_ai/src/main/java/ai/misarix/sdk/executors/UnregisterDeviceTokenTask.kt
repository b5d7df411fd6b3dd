/*
 * Synchronously calls PushNotificationExecutor's non-instance unregisterDeviceToken with the
 * context and device id.
 */
package ai.misarix.sdk.executors

import android.content.Context

internal class UnregisterDeviceTokenTask(
    private val executor: PushNotificationExecutor,
    private val context: Context,
    private val deviceId: String
) {
    operator fun invoke() {
        PushNotificationExecutor.unregisterDeviceToken(context, deviceId)
    }
}
