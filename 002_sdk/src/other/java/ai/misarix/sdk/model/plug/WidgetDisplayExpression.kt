/*
 * Serializable display expression whose rules stay raw JsonElement values that this class leaves
 * uninterpreted.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class WidgetDisplayExpression(
  val operator: String,
  val type: String,
  val rules: List<JsonElement>,
)
