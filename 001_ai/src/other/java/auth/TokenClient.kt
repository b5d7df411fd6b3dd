/*
 * Requests an auth token for the identification held in SdkHolder's configuration. The parsed
 * reply or any failure is wrapped in a Result. The HTTP client and the URL setup both come from
 * the TokenRefresher passed in.
 */
package auth

import ai.misarix.sdk.model.CreateToken
import ai.misarix.sdk.model.CreateTokenRequest
import ai.misarix.sdk.model.CreateTokenResponse

import app.hooks.TokenRefresher
import app.hooks.UrlBuilderConfig
import app.lifecycle.SdkHolder

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.CancellationException

class TokenClient(val refresher: TokenRefresher) {
    suspend fun createToken(token: String): Result<CreateTokenResponse> {
        // Without an identification no request is sent, and the failure is returned at once.
        val identification = SdkHolder.configuration.identification ?: return Result.failure(
            Throwable("SDK has not been initialized. Missing identification.")
        )
        val createToken = CreateToken(
            accessToken = token,
            path = "auth-tokens.create",
            body = CreateTokenRequest(identification)
        )
        return try {
            val httpClient = refresher.client.value
            val builder = HttpRequestBuilder().apply {
                contentType(ContentType.Application.Json)
                bearerAuth(createToken.accessToken)
                url(UrlBuilderConfig(refresher, createToken))
                setBody(createToken.body)
                method = HttpMethod.Post
            }
            // Runs the POST on the refresher's shared client. The body is then parsed as
            // CreateTokenResponse, and a parse error also ends in the failure branch.
            val response: HttpResponse = HttpStatement(builder, httpClient).execute()

            Result.success(response.body<CreateTokenResponse>())
        } catch (ex: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops instead of receiving a
            // failed Result.
            throw ex
        } catch (ex: Throwable) {
            Result.failure(ex)
        }
    }
}
