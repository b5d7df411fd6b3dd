/*
 * Decodes a cover image JSON object, including its nested file, via kotlinx.serialization.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default or is nullable, so decoding fails if any key is missing.
 */
@Serializable
data class CoverImage(
    @SerialName("display_id") val displayId: String,
    val file: File,
    val id: String,
    @SerialName("id_v1") val idV1: String,
    @SerialName("original_url") val originalUrl: String,
    @SerialName("preview_url") val previewUrl: String
)
