/*
 * Bundles a TrackEventRequest body with its access token and path as an ApiRequest.
 */
package ai.misarix.sdk.model

import ai.misarix.sdk.network.model.ApiRequest

data class TrackEvent(
    override val accessToken: String,
    override val path: String,
    override val body: TrackEventRequest,
) : ApiRequest {
    /**
     * Always empty, so every parameter travels in the body or path.
     */
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
