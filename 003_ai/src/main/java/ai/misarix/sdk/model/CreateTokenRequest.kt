/*
 * Token-creation request body whose only field, identification, is serialized under the name
 * rev_info.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateTokenRequest(
    @SerialName("rev_info") val identification: Identification,
)
