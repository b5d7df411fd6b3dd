/*
 * Unregisters a device with the backend through the shared use case from SdkRegistry, sending the
 * device id and the app's package name as appId.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.unregisterdevice.DeviceUnregister
import ai.misarix.sdk.utils.SdkLogger
import android.content.Context

internal class UnregisterDeviceTask(
    private val context: Context,
    private val accessToken: String,
    private val deviceId: String
) {
    suspend operator fun invoke() {
        val unregisterDeviceUseCase =
            SdkRegistry.unregisterDeviceUseCase

        val unregisterRequest = DeviceUnregister(
            deviceId = deviceId,
            appId = context.packageName,
        )
        // A failure is only logged; it is neither retried nor rethrown.
        unregisterDeviceUseCase.unregisterDevice(accessToken, unregisterRequest)
            .onFailure {
                SdkLogger.error("Error unregistering device token: $it")
            }
    }
}
