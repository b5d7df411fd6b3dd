/*
 * Serializes one tracked event to JSON as a string "name" plus a free-form "payload" JSON object.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class TrackEventBody(
    @SerialName("name")
    val name: String,
    @SerialName("payload")
    val payload: JsonObject,
)
