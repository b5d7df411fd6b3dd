/*
 * Sends a user-identity request to the "internal/rev-users.identify" endpoint through
 * NetworkSession.post and hands back its Result. Before the call it logs the payload's
 * identifiers. Afterwards it logs either token metadata or error details. Any exception thrown by
 * post is caught and turned into Result.failure, so callers get a Result instead of a thrown
 * error.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.revuseridentity.RevUserIdentityPostRequestModel
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityResponseApiModel
import ai.misarix.sdk.network.NetworkSession
import ai.misarix.sdk.utils.SdkLogger

internal class IdentifyRevUserUseCase(
    private val client: NetworkSession
) {
    suspend fun identify(
        request: RevUserIdentityRequestBodyApiModel
    ): Result<RevUserIdentityResponseApiModel> {
        // Missing fields become the literal text "null", so the payload log and every later
        // message that uses userRef still get printable values.
        val userRef = request.userRef ?: "null"
        val settingsId = request.settingsId ?: "null"
        val orgRef = request.orgRef ?: "null"
        val accountRef = request.accountRef ?: "null"
        
        SdkLogger.debug("MISARIX SDK",
            "API Request Payload Details - userRef: $userRef, " +
            "settingsId: $settingsId, " +
            "orgRef: $orgRef, " +
            "accountRef: $accountRef"
        )
        
        // The first argument is null, so unlike device registration this request carries no auth
        // token.
        val requestModel = RevUserIdentityPostRequestModel(
            null,
            "internal/rev-users.identify",
            request
        )
        
        try {
            val result = client.post<
                RevUserIdentityPostRequestModel,
                RevUserIdentityRequestBodyApiModel,
                RevUserIdentityResponseApiModel
                >(
                requestModel = requestModel
            )
            
            // Log the API response
            if (result.isSuccess) {
                val response = result.getOrThrow()
                SdkLogger.debug("MISARIX SDK", "API response success for userRef: $userRef")
                
                // Only the token's length is logged, never its value; a missing or blank token is
                // reported as "null/blank".
                val tokenStatus = if (response.token != null && response.token.isNotBlank()) {
                    "received (length: ${response.token.length})"
                } else {
                    "null/blank"
                }
                
                SdkLogger.debug("MISARIX SDK",
                    "Response Details - token: $tokenStatus, " +
                    "expiresIn: ${response.expiresIn}"
                )
            } else {
                val error = result.exceptionOrNull()
                SdkLogger.error("API response failed for userRef: $userRef")
                // A failed Result that holds no exception returns right away, skipping the detail
                // log.
                val exception = error ?: return result
                val errorMessage = exception.message ?: "null"
                val errorCause = exception.cause?.message ?: "null"
                val stackTrace = exception.stackTraceToString()
                SdkLogger.error("Error Details - message: $errorMessage, " +
                         "cause: $errorCause, " +
                         "stackTrace: $stackTrace")
            }
            // The Result from post is returned as is, whether it succeeded or failed; the logging
            // above never changes it.
            return result
        } catch (e: Exception) {
            SdkLogger.error("IdentifyRevUserUseCase.execute() exception for userRef: $userRef")
            val errorMessage = e.message ?: "null"
            val errorCause = e.cause?.message ?: "null"
            val stackTrace = e.stackTraceToString()
            SdkLogger.error("Exception Details - message: $errorMessage, " +
                     "cause: $errorCause, " +
                     "stackTrace: $stackTrace")
            // Returning Result.failure here means a thrown exception and a failed Result look the
            // same to the caller.
            return Result.failure(e)
        }
    }
}
