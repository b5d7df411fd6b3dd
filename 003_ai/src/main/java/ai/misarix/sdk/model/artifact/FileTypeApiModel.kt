/*
 * Holds the file type string nested under an artifact summary's file key.
 */
package ai.misarix.sdk.model.artifact

import kotlinx.serialization.Serializable

@Serializable
data class FileTypeApiModel(
    val type: String
)
