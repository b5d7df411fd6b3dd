/*
 * Maps a JSON organisation summary with snake_case keys onto the OrgBaseSummary properties, plus
 * an extra type string.
 */
package ai.misarix.sdk.model.org

import ai.misarix.sdk.model.artifact.ArtifactSummaryApiModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so default Json settings require every key when decoding, even
 * nullable ones.
 */
@Serializable
data class OrgBaseSummaryApiModel(
    @SerialName("display_name")
    override val displayName: String?,
    @SerialName("logo_id")
    override val logoId: ArtifactSummaryApiModel?,
    override val thumbnail: String?,
    @SerialName("display_id")
    override val displayId: String?,
    override val id: String,
    val type: String
) : OrgBaseSummary
