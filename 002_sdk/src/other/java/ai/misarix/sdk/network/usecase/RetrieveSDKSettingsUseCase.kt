package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.model.plug.PlugSettingsPostRequestModel
import ai.misarix.sdk.model.plug.PlugSettingsRequestBodyApiModel
import ai.misarix.sdk.model.plug.PlugSettingsResponseApiModel
import ai.misarix.sdk.network.NetworkClient

/**
 * Use case for retrieving SDK settings from the server.
 *
 * @property client The network client used for making HTTP requests.
 */
class RetrieveSDKSettingsUseCase(private val client: NetworkClient) {
    /**
     * Executes the use case to retrieve SDK settings from the server.
     *
     * Sends a POST request to fetch SDK configuration settings for
     * the specified ID.
     *
     * @param appToken The application token used to authorize the request.
     * @param id The ID for which to retrieve SDK settings.
     *
     * @return Result containing the SDK settings response on success,
     * or an error on failure.
     */
    suspend fun execute(
        appToken: String,
        id: String
    ): Result<PlugSettingsResponseApiModel> {
        // The caller's id is sent as id, and the path picks the server operation, so
        // the body type has to match what that path expects.
        val request =
            PlugSettingsPostRequestModel(
                accessToken = appToken,
                path = "internal/plug-settings.get",
                body =
                    PlugSettingsRequestBodyApiModel(
                        id = id
                    )
            )

        // The client's Result is returned unchanged, so callers see exactly the success or failure
        // the client reports.
        return client.post(request)
    }
}
