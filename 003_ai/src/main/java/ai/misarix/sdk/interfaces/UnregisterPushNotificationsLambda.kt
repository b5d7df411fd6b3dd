package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry

import android.content.Context

/**
 * Builds the suspending task that unregisters push notifications.
 * Takes a Context and the device id as input.
 */
internal fun unregisterPushNotificationsTask(context: Context, deviceId: String): suspend () -> Unit = {
    SdkRegistry.pushNotificationExecutor.unregisterPushNotifications(context, deviceId)
}
