/*
 * Wraps a user Identification as a serializable request body, written under the field name
 * rev_info.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateTokenRequest(
    @SerialName("rev_info")
    val identification: Identification
)
