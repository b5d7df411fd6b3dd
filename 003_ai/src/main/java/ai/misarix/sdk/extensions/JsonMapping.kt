/*
 * Recursively turns loosely typed maps and lists into kotlinx.serialization JSON trees, with the
 * two converters calling each other for nested maps and lists. Strings, numbers and booleans
 * become JSON primitives, null becomes JsonNull, and any other value falls back to its toString
 * text.
 */
package ai.misarix.sdk.extensions

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * Converts a Map<String, Any?> to a JsonObject for serialization.
 */
@Suppress("UNCHECKED_CAST")
internal fun Map<String, Any?>.toJsonObject(): JsonObject {
    return buildJsonObject {
        for ((key, value) in this@toJsonObject) {
            // Example: mapOf("n" to 2, "tags" to listOf("x", null)) becomes
            // {"n":2,"tags":["x",null]}, and an enum value becomes its name as a string.
            when (value) {
                null -> put(key, JsonNull)
                is String -> put(key, JsonPrimitive(value))
                is Number -> put(key, JsonPrimitive(value))
                is Boolean -> put(key, JsonPrimitive(value))
                is Map<*, *> -> put(key, (value as Map<String, Any?>).toJsonObject())
                is List<*> -> put(key, value.toJsonArray())
                else -> put(key, JsonPrimitive(value.toString()))
            }
        }
    }
}

/**
 * Converts a List<Any?> to a JsonArray for serialization.
 */
@Suppress("UNCHECKED_CAST")
internal fun List<Any?>.toJsonArray(): JsonArray {
    return buildJsonArray {
        for (item in this@toJsonArray) {
            // Uses the same branch rules as toJsonObject, so element order and nesting depth are
            // kept as given.
            when (item) {
                null -> add(JsonNull)
                is String -> add(JsonPrimitive(item))
                is Number -> add(JsonPrimitive(item))
                is Boolean -> add(JsonPrimitive(item))
                is Map<*, *> -> add((item as Map<String, Any?>).toJsonObject())
                is List<*> -> add(item.toJsonArray())
                else -> add(JsonPrimitive(item.toString()))
            }
        }
    }
}
