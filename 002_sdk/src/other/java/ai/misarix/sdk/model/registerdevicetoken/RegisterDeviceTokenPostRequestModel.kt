/*
 * Packages the registration body with an access token and path as an ApiRequest.
 */
package ai.misarix.sdk.model.registerdevicetoken

import ai.misarix.sdk.network.model.ApiRequest
import kotlinx.serialization.Serializable

@Serializable
internal data class RegisterDeviceTokenPostRequestModel(
    override val accessToken: String,
    override val path: String,
    override val body: RegisterDeviceTokenPostRequestBodyApiModel,
) : ApiRequest {
    /**
     * Always empty: this request sends no query parameters.
     */
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
