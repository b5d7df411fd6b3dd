package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Set of contextual information that can be provided to MisaRix.
 * @property displayName - The user's display name.
 * @property email - The user's email address.
 * @property fullName - The user's full name.
 */
@Serializable
data class UserTraits(
    @SerialName("display_name")
    val displayName: String,
    @SerialName("email")
    val email: String,
    @SerialName("full_name")
    val fullName: String,
)
