/*
 * Fetches the settings of one plug by POSTing a body built from plugId to the internal
 * plug-settings.get path, with the token sent as bearer auth. The request model carries token,
 * path and body, and UrlBuilderInitializer builds the URL from it and the session. The decoded
 * reply, or any throwable, comes back as a Result.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.plug.PlugSettingsPostRequestModel
import ai.misarix.sdk.model.plug.PlugSettingsRequestBodyApiModel
import ai.misarix.sdk.model.plug.PlugSettingsResponseApiModel
import ai.misarix.sdk.network.DefaultNetworkSession
import ai.misarix.sdk.network.UrlBuilderInitializer
import ai.misarix.sdk.utils.SdkLogger
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/** internal use only */
internal class PlugSettingsGetUseCase(private val client: DefaultNetworkSession) {

    suspend fun fetchPlugSettings(
        accessToken: String,
        plugId: String
    ): Result<PlugSettingsResponseApiModel> {
        // The body is built from plugId alone, so the token travels only in the bearer header.
        val requestModel =
            PlugSettingsPostRequestModel(
                accessToken = accessToken,
                path = "internal/plug-settings.get",
                body = PlugSettingsRequestBodyApiModel(plugId)
            )
        return try {
            val response = client.client.request {
                contentType(ContentType.Application.Json)
                requestModel.accessToken?.let {
                    bearerAuth(it)
                }
                url(UrlBuilderInitializer(client, requestModel))
                setBody(requestModel.body)
                method = HttpMethod.Post
            }

            Result.success(response.body<PlugSettingsResponseApiModel>())
        } catch (e: Throwable) {
            // Unlike the org call, failures go through SdkLogger.log, with the full stack trace.
            SdkLogger.log("NetworkClient: ${e.stackTraceToString()}")
            Result.failure(e)
        }
    }
}
