/*
 * Fetches the caller's own user record by POSTing the shared RevUserRequestBodyApiModel object to
 * the internal rev-users.self.get path, with the token sent as bearer auth. It uses the same
 * request shape as the plug-settings call, building the URL with UrlBuilderInitializer from the
 * session and the request model. It returns the decoded reply, or any throwable, as a Result.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.revuser.RevUserPostRequestModel
import ai.misarix.sdk.model.revuser.RevUserRequestBodyApiModel
import ai.misarix.sdk.model.revuser.RevUserResponseApiModel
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

internal class RevUserSelfGetUseCase(private val client: DefaultNetworkSession) {

    suspend fun fetchRevUserSelf(
        accessToken: String
    ): Result<RevUserResponseApiModel> {
        // The body is a single shared object, so only accessToken differs between calls.
        val requestModel = RevUserPostRequestModel(
            accessToken = accessToken,
            path = "internal/rev-users.self.get",
            body = RevUserRequestBodyApiModel
        )
        return try {
            val response = client.client.request {
                contentType(ContentType.Application.Json)
                // The bearer header is added only when the model's token is non-null.
                requestModel.accessToken?.let {
                    bearerAuth(it)
                }
                url(UrlBuilderInitializer(client, requestModel))
                setBody(requestModel.body)
                method = HttpMethod.Post
            }

            // A reply that cannot be decoded as RevUserResponseApiModel throws here and becomes a
            // failure below.
            Result.success(response.body<RevUserResponseApiModel>())
        } catch (e: Throwable) {
            SdkLogger.log("NetworkClient: ${e.stackTraceToString()}")
            Result.failure(e)
        }
    }
}
