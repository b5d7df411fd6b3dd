/*
 * Holds one integration key decoded from JSON with snake_case field names, including whether it is
 * revoked.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IntegrationKeysApiModel(
    @SerialName("is_revoked") val isRevoked: Boolean,
    @SerialName("key") val key: String,
    @SerialName("name") val name: String,
)
