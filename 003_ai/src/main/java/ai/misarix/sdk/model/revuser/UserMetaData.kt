/*
 * Holds a user's metadata record for kotlinx.serialization, mapping snake_case JSON keys to
 * properties; only id is required, and every other field is null when its key is absent.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding input that lacks an "id" key fails with a serialization exception, because id has no
 * default.
 */
@Serializable
data class UserMetaData(

    @SerialName("type") val type: String? = null,
    @SerialName("display_handle") val displayHandle: String? = null,
    @SerialName("display_id") val displayId: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("full_name") val fullName: String? = null,
    @SerialName("id") val id: String,
    @SerialName("id_v1") val idV1: String? = null,
    @SerialName("state") val state: String? = null,
    @SerialName("thumbnail") val thumbnail: String? = null,

    )
