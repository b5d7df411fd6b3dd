package ai.misarix.sdk.interfaces

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Handles the upload operation for string-only event properties.
 */
internal class StringMapUploader(
    private val properties: HashMap<String, String>,
    private val useCases: ScopedUseCases,
    private val eventName: String
) {
    /**
     * Converts string map to JsonObject and passes it to the event tracking use case.
     */
    suspend fun upload() {
        // Every value becomes a JSON string primitive, so a value like "42" is sent as a string,
        // not a number.
        val jsonObject = JsonObject(properties.mapValues { (_, value) -> JsonPrimitive(value) })

        // Upload through use case; the result is not used
        useCases.useCase.value.trackEvent(eventName, jsonObject)
    }
}
