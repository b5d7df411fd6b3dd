/*
 * Holds a deserialized token response: the token string and its expiry, read from the JSON field
 * expires_in.
 */
package ai.misarix.sdk.model.revuseridentity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RevUserIdentityResponseApiModel(
    @SerialName("expires_in")
    val expiresIn: Int,
    @SerialName("token")
    val token: String,
)
