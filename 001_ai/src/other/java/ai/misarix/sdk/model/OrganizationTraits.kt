/*
 * The serializable form of an organization's name and domain, with the display name written under
 * the key display_name.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrganizationTraits(
    @SerialName("display_name") val displayName: String,
    val domain: String,
)
