/*
 * Packages an optional access token, a path and a rev user identity body as an ApiRequest.
 */
package ai.misarix.sdk.model.revuseridentity

import ai.misarix.sdk.network.model.ApiRequest

internal data class RevUserIdentityPostRequestModel(
    override val accessToken: String?,
    override val path: String,
    override val body: RevUserIdentityRequestBodyApiModel,
) : ApiRequest {
    /**
     * Has no backing field, so every read returns a new empty map.
     */
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
