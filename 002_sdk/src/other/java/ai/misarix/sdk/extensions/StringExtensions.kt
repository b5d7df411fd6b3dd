/*
 * Parses a string as an org.json JSONObject, returning null when construction throws.
 */
package ai.misarix.sdk.extensions

import org.json.JSONObject

internal fun String.convertToJsonObject(): JSONObject? {
    return try {
        JSONObject(this)
    } catch (e: Exception) {
        null
    }
}
