/*
 * Carries a user reference with an optional organization and trait data, serialized under
 * snake_case keys.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, only user_ref is required; the other three properties become null if their keys
 * are absent.
 */
@Serializable
data class Identification(
    @SerialName("user_ref")
    val userId: String,
    @SerialName("org_ref")
    val organizationId: String? = null,
    @SerialName("user_traits")
    val userTraits: UserTraits? = null,
    @SerialName("org_traits")
    val organizationTraits: OrganizationTraits? = null,
)
