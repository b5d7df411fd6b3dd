/*
 * Fetches the current rev user by posting a request that combines the caller's app token with a
 * fixed endpoint path through the shared NetworkClient.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.revuser.RevUserPostRequestModel
import ai.misarix.sdk.model.revuser.RevUserRequestBodyApiModel
import ai.misarix.sdk.model.revuser.RevUserResponseApiModel
import ai.misarix.sdk.network.NetworkClient

internal class RetrieveCurrentRevUserUseCase(private val client: NetworkClient) {
    suspend fun execute(appToken: String): Result<RevUserResponseApiModel> {
        // The body is passed as a value without a constructor call, so it is the same on every
        // call; only appToken varies.
        val requestModel = RevUserPostRequestModel(
            appToken,
            "internal/rev-users.self.get",
            RevUserRequestBodyApiModel
        )
        // Failures are logged and wrapped in the returned Result by NetworkClient.post.
        return client.post(requestModel)
    }
}
