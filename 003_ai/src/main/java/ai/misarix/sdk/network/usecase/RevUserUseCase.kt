/*
 * Requests the user record tied to the given access token by POSTing JSON to the internal
 * rev-users self endpoint and decoding a RevUserResponseApiModel. The request model carries the
 * token, path and body, and ApiUrlBuilder derives the URL from it and the client factory. Failures
 * are logged and returned as Results rather than thrown.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.revuser.RevUserPostRequestModel
import ai.misarix.sdk.model.revuser.RevUserRequestBodyApiModel
import ai.misarix.sdk.model.revuser.RevUserResponseApiModel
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
import kotlinx.coroutines.CancellationException

internal class RevUserUseCase(
    private val client: HttpClientFactory,
) {
    /**
     * Every thrown error but a cancellation is turned into a failure Result and logged with its
     * stack trace instead of propagating; a cancellation is thrown on.
     */
    suspend fun fetchRevUserSelf(
        accessToken: String?,
    ): Result<RevUserResponseApiModel> = runCatching {
        val requestModel = RevUserPostRequestModel(
            accessToken = accessToken,
            path = "internal/rev-users.self.get",
            body = RevUserRequestBodyApiModel,
        )
        val response = client.client.value.request {
            method = HttpMethod.Post
            contentType(ContentType.Application.Json)
            // No bearer header is added when the token is null.
            requestModel.accessToken?.let { bearerAuth(it) }
            url(ApiUrlBuilder(client, requestModel))
            setBody(requestModel.body)
        }
        response.body<RevUserResponseApiModel>()
    }.onFailure { exception ->
        if (exception is CancellationException) throw exception
        SdkLogger.error("NetworkClient: ${exception.stackTraceToString()}")
    }
}
