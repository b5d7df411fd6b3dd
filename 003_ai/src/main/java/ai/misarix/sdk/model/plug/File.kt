/*
 * Serializable holder for one type string; it has no default, so decoding fails if type is absent.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class File(
    @SerialName("type")
    val type: String
)
