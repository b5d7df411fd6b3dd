/*
 * Serializable tracked event pairing a name with a free-form JSON object payload.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class TrackEventBody(
    @SerialName("name") val name: String,
    @SerialName("payload") val payload: JsonObject
)
