/*
 * Routes a push payload to the support UI. The payload is parsed into a screen, which is either
 * queued while no widget exists and the support screen is opened, or opened directly on the widget
 * referenced from SdkRegistry.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.showSupport
import ai.misarix.sdk.utils.PushNotificationParser
import ai.misarix.sdk.utils.SdkLogger
import android.content.Context

internal class PushPayloadDispatcher(
    private val payload: String,
    private val context: Context) {

    suspend operator fun invoke() {
         // Any Throwable, including a parse failure, is logged and swallowed, so the caller never
         // sees an error.
         try {
             val payloadScreen = PushNotificationParser.parsePushNotification(payload)
             val plugWidget = SdkRegistry.plugWidgetRef?.get()

             if (plugWidget == null) {
                 // No widget available: enqueue the payload and open the support screen
                 SdkRegistry.pendingQueue.offer(payloadScreen)

                 MisaRix.showSupport(context)
             } else {
                 // Widget available: open the requested screen directly
                 val currentWidget = SdkRegistry.plugWidgetRef?.get()
                 if (currentWidget != null) {
                     if (payloadScreen is SupportScreenPayload.CreateConversation) {
                         currentWidget.openCreateConversation()
                     } else {
                         currentWidget.openScreen(payloadScreen)
                     }
                 }
             }

        } catch (e: Throwable) {
            SdkLogger.error("Error while processing push notification! $e")
        }
    }
}
