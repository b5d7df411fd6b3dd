/*
 * Sends the identify request for a rev user through the shared HTTP client and writes a stored log
 * entry at each stage. The `execute` method first logs the four reference fields of the body, with
 * any missing one shown as "null". It then builds a post request with no access token and hands it
 * to the client. It logs either the success details or the failure details, then returns the
 * client's `Result` unchanged. Only the token's presence and length are logged, never its value.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.revuseridentity.RevUserIdentityPostRequestModel
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityResponseApiModel
import ai.misarix.sdk.network.HttpClientFactory
import ai.misarix.sdk.utils.SdkLogger
import com.userexperior.networkmodels.logging.LogLevel
import kotlinx.coroutines.CancellationException

internal class IdentifyRevUserUseCase(
    private val client: HttpClientFactory
) {

    /**
     * Posts the identify request and returns its Result. Exceptions thrown by the request, the
     * client or the logging come back as a failure instead of being thrown; a cancellation is
     * thrown on.
     */
    suspend fun execute(
        requestBody: RevUserIdentityRequestBodyApiModel
    ): Result<RevUserIdentityResponseApiModel> {
        // One tag is shared by every log call below, so all entries from this use case can be
        // filtered together.
        val tag = "MISARIX SDK"
        
        // Log the payload before making the API call
        SdkLogger.log(
            level = LogLevel.INFO,
            tag = tag,
            message = "API Request Payload Details - " +
                    "userRef: ${requestBody.userRef ?: "null"}, " +
                    "settingsId: ${requestBody.settingsId ?: "null"}, " +
                    "orgRef: ${requestBody.orgRef ?: "null"}, " +
                    "accountRef: ${requestBody.accountRef ?: "null"}",
            doStoreInDB = true,
        )
        
        try {
            // `accessToken` is null here, so this call carries no token, unlike device
            // registration, which passes the caller's token.
            val apiRequest =
                RevUserIdentityPostRequestModel(
                    accessToken = null,
                    path = "internal/rev-users.identify",
                    body = requestBody
                )

            // Whatever `Result` the client returns is what `execute` returns; only an exception
            // thrown out of this call or the logging reaches the catch blocks.
            val result: Result<RevUserIdentityResponseApiModel> = client.executePostAndCatch(apiRequest)
            
            result.onSuccess { response ->
                SdkLogger.log(
                    level = LogLevel.INFO,
                    tag = tag,
                    message = "API response success for userRef: ${requestBody.userRef ?: "null"}",
                    doStoreInDB = true,
                )
                // The token is never written out. A 32-character token logs "received (length:
                // 32)", while a null, empty or whitespace-only token logs "null/blank".
                SdkLogger.log(
                    level = LogLevel.INFO,
                    tag = tag,
                    message = "Response Details - " +
                            "token: ${if (response.token.isNullOrBlank()) "null/blank" else "received (length: ${response.token.length})"}, " +
                            "expiresIn: ${response.expiresIn}",
                    doStoreInDB = true,
                )
            }.onFailure { error ->
                SdkLogger.log(
                    level = LogLevel.ERROR,
                    tag = tag,
                    message = "API response failed for userRef: ${requestBody.userRef ?: "null"}",
                    doStoreInDB = true,
                )
                // The full stack trace goes into the stored log, so one failure can produce a long
                // entry.
                SdkLogger.log(
                    level = LogLevel.ERROR,
                    tag = tag,
                    message = "Error Details - " +
                            "message: ${error.message ?: "null"}, " +
                            "cause: ${error.cause?.message ?: "null"}, " +
                            "stackTrace: ${error.stackTraceToString()}",
                    doStoreInDB = true,
                )
            }
                
            return result
        } catch (e: CancellationException) {
            // `CancellationException` is itself an `Exception`, so this catch must stay above the
            // general one. If it were removed, a cancelled coroutine would be reported as a failed
            // identify instead of stopping.
            throw e
        } catch (e: Exception) {
            // Also reached when logging the result throws
            SdkLogger.log(
                level = LogLevel.ERROR,
                tag = tag,
                message = "IdentifyRevUserUseCase.execute() exception for userRef: ${requestBody.userRef ?: "null"}",
                doStoreInDB = true,
            )
            SdkLogger.log(
                level = LogLevel.ERROR,
                tag = tag,
                message = "Exception Details - " +
                        "message: ${e.message ?: "null"}, " +
                        "cause: ${e.cause?.message ?: "null"}, " +
                        "stackTrace: ${e.stackTraceToString()}",
                doStoreInDB = true,
            )
            // The caught exception becomes the failure value, so callers see thrown and returned
            // errors the same way.
            return Result.failure(e)
        }
    }
}
