/*
 * Wraps a batch of event bodies, serialized under the JSON key events_list.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrackEventRequest(
    @SerialName("events_list") val eventsList: List<TrackEventBody>
)
