/*
 * Holds a launcher's alignment and its spacing for JSON serialization.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both keys are required when decoding.
 */
@Serializable
data class Launcher(
    @SerialName("alignment") val alignment: String,
    @SerialName("spacing") val spacing: Spacing,
)
