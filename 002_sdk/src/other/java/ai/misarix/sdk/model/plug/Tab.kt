/*
 * Holds one tab entry decoded with kotlinx.serialization; the keys "enabled", "id", "order" and
 * "type" are all required, since none has a default.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Tab(
    @SerialName("enabled")
    val enabled: Boolean,
    @SerialName("id")
    val id: String,
    @SerialName("order")
    val order: Int,
    @SerialName("type")
    val type: String
)
