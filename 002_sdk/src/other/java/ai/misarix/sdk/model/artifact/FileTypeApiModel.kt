/*
 * Holds the serializable type string carried in an artifact summary's file field.
 */
package ai.misarix.sdk.model.artifact

import kotlinx.serialization.Serializable

@Serializable
data class FileTypeApiModel(
    val type: String
)
