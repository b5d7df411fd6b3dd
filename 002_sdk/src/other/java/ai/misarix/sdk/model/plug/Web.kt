/*
 * Serializable web configuration; the JSON key session_recording maps to sessionRecording, while
 * the other keys match their property names.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Web(
  val components: List<Component>,
  @SerialName("session_recording") val sessionRecording: SessionRecording,
  val styling: Styling,
  val tabs: List<Tab>,
)
