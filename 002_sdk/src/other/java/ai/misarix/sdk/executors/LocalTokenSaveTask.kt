package ai.misarix.sdk.executors

import android.content.Context

/**
 * Task that forwards the given string to [PushNotificationExecutor.unregisterDeviceToken].
 */
internal class LocalTokenSaveTask(
    private val owner: PushNotificationExecutor,
    private val context: Context,
    private val payload: String,
) {
    /**
     * Not a suspend function, so the call finishes before run returns; exceptions reach the
     * caller.
     */
    fun run() {
        owner.unregisterDeviceToken(context, payload)
    }
}
