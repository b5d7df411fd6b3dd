/*
 * Holds two JSON boolean flags, enable_masking and enabled; both are required, since neither has a
 * default.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionRecording(
    @SerialName("enable_masking") val enableMasking: Boolean,
    @SerialName("enabled") val enabled: Boolean
)
