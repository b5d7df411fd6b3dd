/*
 * Asks the registered unregister-device use case to drop this device, pairing the device id with
 * the app's package name.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.unregisterdevice.DeviceUnregister
import ai.misarix.sdk.utils.SdkLogger
import android.content.Context

/**
 * Task for unregistering device tokens.
 */
internal class DeviceTokenUnregisterTask(
    private val context: Context,
    private val accessToken: String,
    private val deviceId: String,
) {
    suspend fun run() {
        val unregisterDeviceUseCase = SdkRegistry.unregisterDeviceUseCase
        val packageName = context.packageName

        unregisterDeviceUseCase.unregisterDevice(accessToken, DeviceUnregister(deviceId, packageName)).run {
            // The call returns a Result; a failure is only logged with its exception, so the
            // caller of run never sees it.
            if (isFailure) {
                SdkLogger.error("Error unregistering device token: ${exceptionOrNull()}")
            }
        }
    }
}
