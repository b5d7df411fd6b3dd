/*
 * Holds optional account traits for kotlinx.serialization; every field defaults to null, and three
 * map to snake_case JSON keys.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class AccountTraits(
    @SerialName("display_name") val displayName: String? = null,
    val domains: List<String>? = null,
    val description: String? = null,
    @SerialName("phone_numbers") val phoneNumbers: List<String>? = null,
    val websites: List<String>? = null,
    val tier: String? = null,
    @SerialName("custom_fields") val customFields: JsonObject? = null
)
