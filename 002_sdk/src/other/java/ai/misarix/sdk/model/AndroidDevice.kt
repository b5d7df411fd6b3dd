/*
 * Internal serializable device record whose two string fields are optional and default to null.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class AndroidDevice(
    @SerialName("channel_id") val channelId: String? = null,
    @SerialName("channel") val channel: String? = null,
)
