package ai.misarix.sdk.extensions

import org.json.JSONObject

/**
 * Parse a JSON object from the string, or null if it is not valid JSON.
 */
internal fun String.parseJsonObject(): JSONObject? {
    // Any exception from the constructor, for malformed or non-object input, yields null.
    return try {
        return JSONObject(this)
    } catch (e: Exception) {
        return null
    }
}
