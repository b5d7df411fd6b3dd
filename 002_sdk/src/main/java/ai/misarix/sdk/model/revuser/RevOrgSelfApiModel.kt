/*
 * Decodes an org object: `id` is required, while a missing `display_name` becomes null.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RevOrgSelfApiModel(
    @SerialName("id") val id: String,
    @SerialName("display_name") val displayName: String? = null
)
