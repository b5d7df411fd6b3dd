package ai.misarix.sdk.executors

import android.content.Context

internal class RefreshDeviceTokenTask(
    private val executor: PushNotificationExecutor,
    private val context: Context,
    private val token: String
) {
    /**
     * Calls only the executor's unregister step, without suspending.
     */
    operator fun invoke() {
        PushNotificationExecutor.unregisterDeviceToken(context, token)
    }
}
