package ai.misarix.sdk.model

import network.RequestSpec

data class TrackEvent(
    override val accessToken: String,
    override val path: String,
    override val body: TrackEventRequest,
) : RequestSpec<TrackEventRequest> {
    /**
     * This request carries no query parameters; all event data goes in the body.
     */
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
