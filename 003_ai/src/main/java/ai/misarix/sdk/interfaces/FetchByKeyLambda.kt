package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry

import android.content.Context

/**
 * Builds the suspending task that unregisters push notifications.
 * Takes a Context and a key String as input.
 */
internal fun fetchByKey(context: Context, key: String): suspend () -> Unit = {
    SdkRegistry.pushNotificationExecutor.unregisterPushNotifications(context, key)
}
