/*
 * Organization record decoded by kotlinx.serialization, mapping the snake_case JSON keys onto
 * properties.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so absent keys still decode.
 */
@Serializable
data class RevOrg (
    @SerialName("type")
    val type: String? = null,
    @SerialName("display_id")
    val displayId: String? = null,
    @SerialName("display_name")
    val displayName: String? = null,
    @SerialName("id")
    val id: String? = null,
    @SerialName("id_v1")
    val idV1: String? = null,
)
