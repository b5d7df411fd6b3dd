/*
 * Serializable record of a key, its name and a revoked flag, all required, under JSON keys key,
 * name and is_revoked.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IntegrationKey(
    @SerialName("is_revoked")
    val isRevoked: Boolean,
    @SerialName("key")
    val key: String,
    @SerialName("name")
    val name: String
)
