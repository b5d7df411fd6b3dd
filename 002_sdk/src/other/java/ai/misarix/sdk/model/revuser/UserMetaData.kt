/*
 * Holds user metadata decoded with kotlinx.serialization, mapping snake_case JSON keys such as
 * display_handle onto camelCase properties.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs only id, which has no default; every other property falls back to null when its
 * key is absent.
 */
@Serializable
data class UserMetaData(
    val type: String? = null,
    @SerialName("display_handle")
    val displayHandle: String? = null,
    @SerialName("display_id")
    val displayId: String? = null,
    @SerialName("display_name")
    val displayName: String? = null,
    @SerialName("full_name")
    val fullName: String? = null,
    val id: String,
    @SerialName("id_v1")
    val idV1: String? = null,
    val state: String? = null,
    val thumbnail: String? = null
)
