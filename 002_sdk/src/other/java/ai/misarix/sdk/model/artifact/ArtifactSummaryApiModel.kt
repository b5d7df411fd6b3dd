/*
 * Holds an artifact summary decoded by kotlinx.serialization and shared through the
 * AtomBaseSummary interface.
 */
package ai.misarix.sdk.model.artifact

import ai.misarix.sdk.model.AtomBaseSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys display_id and preview_url fill these properties, and file may be null.
 */
@Serializable
data class ArtifactSummaryApiModel(
    override val id: String,
    @SerialName("display_id")
    override val displayId: String?,
    @SerialName("preview_url")
    val previewUrl: String,
    val file: FileTypeApiModel?
) : AtomBaseSummary
