package ai.misarix.sdk.extensions

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * Lets the text sit inside another JSON string, e.g. {"a":1} becomes {\"a\":1}. Backslashes are
 * doubled first, so escapes already in the text survive.
 */
internal fun JsonObject.toStringifiedJson(): String {
    // Escapes every backslash, then every double quote, in the JSON text.
    return this.toString().replace("\\", "\\\\").replace("\"", "\\\"")
}

internal fun Map<String, Any?>.toJsonObject(): JsonObject {
    return buildJsonObject {
        for ((k, v) in this@toJsonObject) {
            when (v) {
                null -> put(k, JsonNull)
                is String -> put(k, JsonPrimitive(v))
                is Number -> put(k, JsonPrimitive(v))
                is Boolean -> put(k, JsonPrimitive(v))
                is Map<*, *> -> put(k, (v as Map<String, Any?>).toJsonObject())
                is List<*> -> put(k, v.toJsonArray())
                else -> put(k, JsonPrimitive(v.toString()))
            }
        }
    }
}

/**
 * Mirrors toJsonObject, so nested maps and lists convert recursively.
 */
internal fun List<Any?>.toJsonArray(): JsonArray {
    return buildJsonArray {
        for (v in this@toJsonArray) {
            when (v) {
                null -> add(JsonNull)
                is String -> add(JsonPrimitive(v))
                is Number -> add(JsonPrimitive(v))
                is Boolean -> add(JsonPrimitive(v))
                is Map<*, *> -> add((v as Map<String, Any?>).toJsonObject())
                is List<*> -> add(v.toJsonArray())
                else -> add(JsonPrimitive(v.toString()))
            }
        }
    }
}
