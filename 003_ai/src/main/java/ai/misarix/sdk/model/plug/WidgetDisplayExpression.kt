/*
 * Serializable expression whose rules stay raw JsonElement values, so rules of any JSON shape
 * deserialize without a fixed class.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class WidgetDisplayExpression(
    val operator: String,
    val type: String,
    val rules: List<JsonElement>
)
