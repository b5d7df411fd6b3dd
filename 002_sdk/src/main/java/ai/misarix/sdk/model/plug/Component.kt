/*
 * Describes one plug component for kotlinx.serialization, with a required enabled flag, id, order
 * and type, plus optional content fields.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Optional keys missing from the input decode to null, and the serialized name cover_image maps to
 * coverImage.
 */
@Serializable
data class Component(
    val enabled: Boolean,
    val id: String,
    val order: Int,
    val type: String,
    val description: String? = null,
    val text: String? = null,
    val greeting: String? = null,
    val articles: Articles? = null,
    val placeholder: String? = null,
    val turing: Turing? = null,
    val link: String? = null,
    val title: String? = null,
    @SerialName("cover_image") val coverImage: CoverImage? = null,
)
