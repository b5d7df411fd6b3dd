package ai.misarix.sdk.model.artifact

import kotlinx.serialization.Serializable

@Serializable
internal data class FileTypeApiModel(
    val type: String
)
