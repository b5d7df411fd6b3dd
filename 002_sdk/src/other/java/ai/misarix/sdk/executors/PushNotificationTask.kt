/*
 * Parses a push payload as a support-screen payload and opens that screen; errors from either step
 * are logged and swallowed.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.utils.SdkLogger
import ai.misarix.sdk.utils.PushNotificationUtils
import android.content.Context

/**
 * Task that processes push notification payloads.
 */
internal class PushNotificationTask(
    private val context: Context,
    private val pushPayload: String,
) {
    fun run() {
        try {
            val payload = PushNotificationUtils.parseSupportScreenPayload(pushPayload)
            PushNotificationUtils.openSupportScreen(context, payload)
        } catch (e: Throwable) {
            SdkLogger.error("Error while processing push notification! $e")
        }
    }
}
