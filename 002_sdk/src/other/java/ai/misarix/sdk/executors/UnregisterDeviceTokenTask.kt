package ai.misarix.sdk.executors

import android.content.Context

/**
 * Task that forwards the given device id to [PushNotificationExecutor.unregisterDeviceToken].
 */
internal class UnregisterDeviceTokenTask(
    private val owner: PushNotificationExecutor,
    private val context: Context,
    private val deviceId: String,
) {
    /**
     * Not a suspend function, so the call finishes before run returns; exceptions reach the
     * caller.
     */
    fun run() {
        owner.unregisterDeviceToken(context, deviceId)
    }
}
