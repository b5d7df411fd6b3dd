/*
 * Serializable form of UserInfo's fields, each mapped to a snake_case JSON key.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only customFields has a default, so under default Json settings the other five keys must be
 * present when decoding, even if null.
 */
@Serializable
data class UserTraits(
    @SerialName(value = "display_name") val displayName: String?,
    @SerialName(value = "email") val email: String?,
    @SerialName(value = "full_name") val fullName: String?,
    @SerialName(value = "description") val description: String?,
    @SerialName(value = "phone_numbers") val phoneNumbers: List<String>?,
    @SerialName("custom_fields") val customFields: JsonObject? = null,
)
