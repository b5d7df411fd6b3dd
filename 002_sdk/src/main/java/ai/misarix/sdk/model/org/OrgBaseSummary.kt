package ai.misarix.sdk.model.org

import ai.misarix.sdk.model.artifact.ArtifactSummaryApiModel

/**
 * Summary of an organization, as the backend returns it inside other objects.
 */
interface OrgBaseSummary {
    val displayName: String?
    val logoId: ArtifactSummaryApiModel?
    val thumbnail: String?
    val displayId: String?
    val id: String
}
