package ai.misarix.sdk.utils

import ai.misarix.sdk.model.SupportWidgetTheme
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Builds JSON from [SupportWidgetTheme] containing only the non-null fields;
 * an empty spacing map is left out.
 */
internal object SupportThemeJson {

    fun SupportWidgetTheme.toJsonObject(): JsonObject = buildJsonObject {
        primaryTextColor?.let { put("primary_text_color", it) }
        accentColor?.let { put("accent_color", it) }
        // An empty spacing map is treated the same as null and omitted.
        val sp = spacing?.takeIf { it.isNotEmpty() }
        if (sp != null) {
            put(
                "spacing",
                buildJsonObject {
                    // Only "bottom" and "side" are copied. For example, {"bottom":8,"top":4} gives
                    // {"bottom":8}, and a map holding only other keys gives {}.
                    sp["bottom"]?.let { put("bottom", it) }
                    sp["side"]?.let { put("side", it) }
                },
            )
        }
    }
}
