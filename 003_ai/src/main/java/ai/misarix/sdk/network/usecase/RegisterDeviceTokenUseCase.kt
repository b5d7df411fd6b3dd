/*
 * Registers a push device by converting the `DeviceRegister` to its API model and posting it, with
 * the caller's access token, to the device registration path. The client's `Result` is returned
 * as-is, with `Unit` on success.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.registerdevicetoken.DeviceRegister
import ai.misarix.sdk.model.registerdevicetoken.RegisterDeviceTokenPostRequestModel
import ai.misarix.sdk.model.registerdevicetoken.toApiModel
import ai.misarix.sdk.network.HttpClientFactory

internal class RegisterDeviceTokenUseCase(private val client: HttpClientFactory) {

    suspend fun registerDeviceToken(accessToken: String, register: DeviceRegister): Result<Unit> {
        return client.executePostAndCatch<Unit>(
            RegisterDeviceTokenPostRequestModel(
                accessToken = accessToken,
                path = "internal/push-devices.register",
                body = register.toApiModel()
            )
        )
    }
}
