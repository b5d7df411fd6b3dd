/*
 * Batches events into one JSON request body, as an array under "events_list".
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrackEventRequest(
    @SerialName("events_list")
    val eventsList: List<TrackEventBody>,
)
