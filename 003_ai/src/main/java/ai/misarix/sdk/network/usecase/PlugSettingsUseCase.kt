/*
 * Fetches the plug settings for an id by POSTing a JSON body to the internal plug-settings
 * endpoint and decoding the reply into PlugSettingsResponseApiModel. The request model bundles the
 * token, path and body, and its path and the shared client factory feed ApiUrlBuilder for the URL.
 * Any thrown error becomes a failure Result after its stack trace is logged.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.plug.PlugSettingsPostRequestModel
import ai.misarix.sdk.model.plug.PlugSettingsRequestBodyApiModel
import ai.misarix.sdk.model.plug.PlugSettingsResponseApiModel
import ai.misarix.sdk.network.ApiUrlBuilder
import ai.misarix.sdk.network.HttpClientFactory
import ai.misarix.sdk.utils.SdkLogger

import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

internal class PlugSettingsUseCase(private val client: HttpClientFactory) {
    suspend fun fetchPlugSettings(
        accessToken: String?,
        id: String?,
    ): Result<PlugSettingsResponseApiModel> = runCatching {
        // The id is passed on unchanged, null included.
        val requestModel =
            PlugSettingsPostRequestModel(
                accessToken = accessToken,
                path = "internal/plug-settings.get",
                body =
                    PlugSettingsRequestBodyApiModel(
                        id = id,
                    ),
            )
        val response =
            client.client.value.request {
                method = HttpMethod.Post
                contentType(ContentType.Application.Json)
                // With a null token no Authorization header is set.
                requestModel.accessToken?.let { bearerAuth(it) }
                url(ApiUrlBuilder(client, requestModel))
                setBody(
                    requestModel.body,
                )
            }
        // A reply that does not match the model throws while decoding, and runCatching turns that
        // into a failure as well.
        response.body<PlugSettingsResponseApiModel>()
    }.onFailure { exception ->
        SdkLogger.error("NetworkClient: ${exception.stackTraceToString()}")
    }
}
