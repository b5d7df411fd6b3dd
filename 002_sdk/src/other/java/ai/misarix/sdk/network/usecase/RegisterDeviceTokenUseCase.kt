/*
 * Registers a device for push by posting DeviceRegister, converted with toApiModel, to
 * "internal/push-devices.register" with the caller's auth token. A successful Result carries only
 * Unit.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.registerdevicetoken.DeviceRegister
import ai.misarix.sdk.model.registerdevicetoken.RegisterDeviceTokenPostRequestBodyApiModel
import ai.misarix.sdk.model.registerdevicetoken.RegisterDeviceTokenPostRequestModel
import ai.misarix.sdk.model.registerdevicetoken.toApiModel
import ai.misarix.sdk.network.NetworkSession

internal class RegisterDeviceTokenUseCase(
    private val client: NetworkSession
) {
    suspend fun register(authToken: String, deviceRegister: DeviceRegister): Result<Unit> {
        val requestModel = RegisterDeviceTokenPostRequestModel(
            authToken,
            "internal/push-devices.register",
            deviceRegister.toApiModel()
        )
        // There is no logging or try/catch here, so any exception thrown by post reaches the
        // caller as is.
        return client.post<
            RegisterDeviceTokenPostRequestModel,
            RegisterDeviceTokenPostRequestBodyApiModel,
            Unit
            >(
            requestModel = requestModel
        )
    }
}
