/*
 * Deserializes a response whose settings object sits under the JSON key "setting".
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PlugSettingsResponseApiModel(
    @SerialName("setting")
    val plugSettingsApiModel: PlugSettingsApiModel,
)
