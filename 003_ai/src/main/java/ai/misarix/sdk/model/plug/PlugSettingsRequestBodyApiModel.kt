/*
 * Serializable request body holding one id that may be null.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PlugSettingsRequestBodyApiModel(
    @SerialName("id") val id: String?,
)
