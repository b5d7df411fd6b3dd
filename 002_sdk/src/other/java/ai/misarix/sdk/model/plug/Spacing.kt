/*
 * Maps JSON bottom and side into strings, both required and kept unparsed.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Spacing(
    @SerialName("bottom") val bottom: String,
    @SerialName("side") val side: String
)
