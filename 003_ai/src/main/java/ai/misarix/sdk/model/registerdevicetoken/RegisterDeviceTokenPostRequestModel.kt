/*
 * Bundles the access token, path and serializable body that describe a device-token registration
 * as an ApiRequest.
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
     * Always empty, because this request has no query parameters.
     */
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
