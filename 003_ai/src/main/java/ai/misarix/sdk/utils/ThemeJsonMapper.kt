package ai.misarix.sdk.utils

import ai.misarix.sdk.model.SupportWidgetTheme
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Maps the typed [SupportWidgetTheme] model to a [JsonObject].
 *
 * This is an **output-only** mapper — it constructs JSON from the typed model,
 * never parses it back. Only non-null fields are included.
 */
object ThemeJsonMapper {

  fun toJsonObject(theme: SupportWidgetTheme): JsonObject {
    return buildJsonObject {
      theme.primaryTextColor?.let { put("primary_text_color", it) }
      theme.accentColor?.let { put("accent_color", it) }
      // An empty spacing map leaves "spacing" out entirely. A map holding only other keys, such as
      // {"top": 8}, still writes an empty "spacing" object.
      theme.spacing
        ?.takeIf { it.isNotEmpty() }
        ?.let { spacing ->
            putJsonObject("spacing") {
              spacing["bottom"]?.let { put("bottom", it) }
              spacing["side"]?.let { put("side", it) }
            }
        }
    }
  }
}
