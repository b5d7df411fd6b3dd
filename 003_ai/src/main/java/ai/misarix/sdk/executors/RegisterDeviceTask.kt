/*
 * Forwards a device id and push token to the executor for remote registration, adding no checks of
 * its own.
 */
package ai.misarix.sdk.executors

import android.content.Context

internal class RegisterDeviceTask(
    private val executor: PushNotificationExecutor,
    private val context: Context,
    private val deviceId: String,
    private val deviceToken: String
) {
    suspend operator fun invoke() {
        executor.registerDeviceTokenRemotely(context, deviceId, deviceToken)
    }
}
