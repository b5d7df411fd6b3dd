/*
 * Holds an account's descriptive traits as a serializable model whose Kotlin properties map to
 * snake_case JSON keys.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Each property defaults to null, so JSON lacking any key still decodes. customFields keeps
 * arbitrary nested JSON untyped.
 */
@Serializable
data class AccountTraits(
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("domains") val domains: List<String>? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("phone_numbers") val phoneNumbers: List<String>? = null,
    @SerialName("websites") val websites: List<String>? = null,
    @SerialName("tier") val tier: String? = null,
    @SerialName("custom_fields") val customFields: JsonObject? = null,
)
