package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry

import android.content.Context

/**
 * Builds the suspending task that registers the device token remotely.
 * Takes a Context and two strings that are passed on to the executor.
 */
internal fun saveSetting(context: Context, deviceToken: String, deviceId: String): suspend () -> Unit = {
    SdkRegistry.pushNotificationExecutor.registerDeviceTokenRemotely(context, deviceToken, deviceId)
}
