package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry

import android.content.Context

/**
 * Builds the suspending task that registers the device token remotely.
 * Takes a Context, the device id and the device token, which are passed on to the executor.
 */
internal fun registerDeviceTokenTask(context: Context, deviceId: String, deviceToken: String): suspend () -> Unit = {
    SdkRegistry.pushNotificationExecutor.registerDeviceTokenRemotely(context, deviceId, deviceToken)
}
