/*
 * Asks the backend to unregister a push device. The DeviceUnregister is converted to its API model
 * and wrapped with the optional access token and the unregister path. That request is then posted
 * as JSON. The outcome comes back as a Result: any thrown error is logged and returned as a
 * failure instead of being thrown.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.unregisterdevice.DeviceUnregister
import ai.misarix.sdk.model.unregisterdevice.UnregisterDevicePostRequestModel
import ai.misarix.sdk.model.unregisterdevice.toApiModel
import ai.misarix.sdk.network.DefaultNetworkSession
import ai.misarix.sdk.network.UrlBuilderInitializer
import ai.misarix.sdk.utils.SdkLogger

import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class UnregisterDeviceUseCase(
    private val client: DefaultNetworkSession
) {
    suspend fun unregisterDevice(
        accessToken: String?,
        deviceUnregister: DeviceUnregister
    ): Result<Unit> {
        // The path is relative; UrlBuilderInitializer combines it with the session to form the
        // full URL.
        val request = UnregisterDevicePostRequestModel(
            accessToken = accessToken,
            path = "internal/push-devices.unregister",
            body = deviceUnregister.toApiModel()
        )
        return try {
            val response = client.httpClient().post {
                contentType(ContentType.Application.Json)
                // A null accessToken is accepted, and the request is then sent with no bearer
                // header.
                request.accessToken?.let { bearerAuth(it) }
                url(UrlBuilderInitializer(client, request))
                setBody(request.body)
            }
            Result.success(response.body<Unit>())
        } catch (e: Throwable) {
            SdkLogger.log("NetworkClient: " + e.stackTraceToString())
            Result.failure(e)
        }
    }
}
