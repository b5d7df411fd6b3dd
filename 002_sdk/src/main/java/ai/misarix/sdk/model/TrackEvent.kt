/*
 * Pairs a TrackEventRequest body with its access token and path as an ApiRequest whose query
 * parameters are always empty.
 */
package ai.misarix.sdk.model

import ai.misarix.sdk.network.model.ApiRequest

data class TrackEvent(
    override val accessToken: String,
    override val path: String,
    override val body: TrackEventRequest
) : ApiRequest {
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
