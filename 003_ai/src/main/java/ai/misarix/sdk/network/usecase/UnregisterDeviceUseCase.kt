/*
 * Posts a device-unregister request to the internal/push-devices.unregister path, converting the
 * DeviceUnregister input to its API model and sending it with the caller's access token; the
 * outcome comes back as a Result instead of an exception.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.unregisterdevice.DeviceUnregister
import ai.misarix.sdk.model.unregisterdevice.UnregisterDevicePostRequestModel
import ai.misarix.sdk.model.unregisterdevice.toApiModel
import ai.misarix.sdk.network.HttpClientFactory
import ai.misarix.sdk.utils.SdkLogger

import io.ktor.client.call.body

internal class UnregisterDeviceUseCase(
    private val client: HttpClientFactory,
) {
    suspend fun unregisterDevice(accessToken: String, unregister: DeviceUnregister): Result<Unit> {
        val unregisterDevicePostRequestModel = UnregisterDevicePostRequestModel(
            accessToken = accessToken,
            path = "internal/push-devices.unregister",
            body = unregister.toApiModel()
        )
        // Request and body-reading errors are logged with their stack trace and returned as a
        // failure, never rethrown.
        return try {
            Result.success(
                value = client.request(
                    request = unregisterDevicePostRequestModel
                ).body()
            )
        } catch (throwable: Throwable) {
            SdkLogger.error("NetworkClient: " + throwable.stackTraceToString())
            Result.failure(exception = throwable)
        }
    }
}
