package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Organization traits payload.
 */
@Serializable
data class OrganizationTraits(
    /** Name of the organization. */
    @SerialName("display_name")
    val displayName: String? = null,

    /** Website domain of the organization. */
    @SerialName("domain")
    val domain: String? = null,

    /** Optional organization description. */
    @SerialName("description")
    val description: String? = null,

    /** Phone numbers of the organization. */
    @SerialName("phone_numbers")
    val phoneNumbers: List<String>? = null,

    @SerialName("tier")
    val tier: String? = null,

    /** Arbitrary organization metadata/traits. */
    @SerialName("custom_fields")
    val customFields: JsonObject? = null,
)
