/*
 * Serializable pair of optional channel strings, keyed channel_id and channel, both defaulting to
 * null.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class AndroidDevice(
    @SerialName("channel_id")
    val channelId: String? = null,
    @SerialName("channel")
    val channel: String? = null,
)
