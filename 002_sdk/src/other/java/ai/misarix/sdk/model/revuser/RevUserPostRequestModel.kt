/*
 * Bundles the caller's access token and path with the field-less body object as an ApiRequest that
 * sends no query parameters.
 */
package ai.misarix.sdk.model.revuser

import ai.misarix.sdk.network.model.ApiRequest

internal data class RevUserPostRequestModel(
    override val accessToken: String,
    override val path: String,
    override val body: RevUserRequestBodyApiModel,
) : ApiRequest {

    /**
     * A getter builds the empty map on each access rather than storing it.
     */
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
