/*
 * Kotlinx-serializable web settings; sessionRecording maps to JSON key session_recording, other
 * properties keep their own names.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Web(
    val components: List<Component>,
    @SerialName("session_recording")
    val sessionRecording: SessionRecording,
    val styling: Styling,
    val tabs: List<Tab>
)
