/*
 * Fetches the caller's own org by POSTing the shared RevUserRequestBodyApiModel object to the
 * internal rev-orgs.self.get path, with the token sent as bearer auth. ApiUrlBuilder builds the
 * URL from the factory and the request model, and any throwable comes back as a failed Result
 * instead of being thrown.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.revuser.RevOrgSelfGetResponseApiModel
import ai.misarix.sdk.model.revuser.RevUserPostRequestModel
import ai.misarix.sdk.model.revuser.RevUserRequestBodyApiModel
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

internal class RevOrgSelfGetUseCase(private val client: HttpClientFactory) {

    suspend fun fetchRevOrgSelf(
        accessToken: String
    ): Result<RevOrgSelfGetResponseApiModel> {
        val requestModel = RevUserPostRequestModel(
            accessToken = accessToken,
            path = "internal/rev-orgs.self.get",
            body = RevUserRequestBodyApiModel
        )
        return try {
            // Errors from sending the request or from decoding the reply below are caught and
            // returned as a failed Result.
            val response = client.client.value.request {
                contentType(ContentType.Application.Json)
                // The auth header is set only if the model's token is non-null.
                requestModel.accessToken?.let {
                    bearerAuth(it)
                }
                url(ApiUrlBuilder(client, requestModel))
                setBody(requestModel.body)
                method = HttpMethod.Post
            }

            Result.success(response.body<RevOrgSelfGetResponseApiModel>())
        } catch (e: Throwable) {
            SdkLogger.error("NetworkClient: ${e.stackTraceToString()}")
            Result.failure(e)
        }
    }
}
