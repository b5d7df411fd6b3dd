/*
 * Validates Ktor responses for requests that carry an Authorization header. A success, or a
 * response whose call already bears the validation mark, triggers the token refresher. Any other
 * status becomes a typed exception, and every such exception is logged. The class is itself a
 * function on HttpCallValidator.Config, so it can be used directly as the validator's config
 * block.
 */
package app.validation

import android.util.Log

import app.hooks.TokenRefresher

import io.ktor.client.call.save
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpCallValidator
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode

import kotlinx.serialization.json.JsonNull

class ValidatorConfigBlock(
    private val refresher: TokenRefresher
) : (HttpCallValidator.Config) -> Unit {
    override fun invoke(config: HttpCallValidator.Config) = config.run {
        handleResponseExceptionWithRequest { cause, _ ->
            Log.e("MISARIX SDK", "Exception $cause")
        }
        validateResponse { response ->
            val request = response.request
            val statusCode = response.status.value
            val markedAsFailure =
                response.call.attributes.contains(ValidationKeys.VALIDATE_MARK_KEY)

            // Protocol-switch responses (101) return before any header or status check.
            if (statusCode == HttpStatusCode.SwitchingProtocols.value) return@validateResponse

            val hasAuthHeader = request.headers.contains(HttpHeaders.Authorization)
            // Requests without an Authorization header are never passed to the refresher and never
            // turned into exceptions here.
            if (!hasAuthHeader) return@validateResponse

            // Successful or already handled authorized responses notify the refresher instead of failing.
            if (statusCode < 300 || markedAsFailure) {
                refresher.execute()
                return@validateResponse
            }

            // Saving buffers the body in memory, so the thrown exception's response stays readable
            // after the call ends. The mark goes on the saved call's attributes.
            val failureCall = response.call.save()
            failureCall.attributes.put(ValidationKeys.VALIDATE_MARK_KEY, Unit)

            val failureResponse = failureCall.response
            // The status picks the exception type: 404 gives ClientRequestException and 503 gives
            // ServerResponseException. Codes above 599 get the generic ResponseException.
            when (statusCode) {
                in 300..399 -> throw RedirectResponseException(
                    failureResponse,
                    JsonNull.content
                )

                in 400..499 -> throw ClientRequestException(failureResponse, JsonNull.content)
                in 500..599 -> throw ServerResponseException(failureResponse, JsonNull.content)
                else -> throw ResponseException(failureResponse, JsonNull.content)
            }
        }
    }
}
