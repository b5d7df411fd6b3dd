/*
 * Bundles an access token, a request path and the unregister body as an ApiRequest.
 */
package ai.misarix.sdk.model.unregisterdevice

import ai.misarix.sdk.network.model.ApiRequest

internal data class UnregisterDevicePostRequestModel(
    override val accessToken: String,
    override val path: String,
    override val body: UnregisterDevicePostRequestBodyApiModel,
) : ApiRequest {
    /**
     * The getter runs on every access, and this request never carries query parameters.
     */
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
