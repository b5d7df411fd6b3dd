/*
 * Carries an artifact summary decoded from snake_case JSON keys, exposing id and displayId through
 * AtomBaseSummary.
 */
package ai.misarix.sdk.model.artifact

import ai.misarix.sdk.model.AtomBaseSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON null is accepted only for display_id and file.
 */
@Serializable
data class ArtifactSummaryApiModel(
    @SerialName("id")
    override val id: String,
    @SerialName("display_id")
    override val displayId: String?,
    @SerialName("preview_url")
    val previewUrl: String,
    @SerialName("file")
    val file: FileTypeApiModel?
) : AtomBaseSummary
