/*
 * Wraps a token, path and body as an ApiRequest.
 */
package ai.misarix.sdk.model.revuser

import ai.misarix.sdk.network.model.ApiRequest

public data class RevUserPostRequestModel(
    override val accessToken: String?,
    override val path: String,
    override val body: RevUserRequestBodyApiModel,
) : ApiRequest {
    /**
     * Always returns an empty map, so no query parameters are supplied.
     */
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
