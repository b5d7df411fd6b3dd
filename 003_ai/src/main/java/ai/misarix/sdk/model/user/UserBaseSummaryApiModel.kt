/*
 * Maps a user summary to and from JSON with kotlinx.serialization, binding each property to a
 * snake_case key and decoding the nested picture and organization through their own models.
 */
package ai.misarix.sdk.model.user

import ai.misarix.sdk.model.artifact.ArtifactSummaryApiModel
import ai.misarix.sdk.model.org.OrgBaseSummaryApiModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default Json settings, id, display_name, type and id_v1 must be present, since they have
 * no default; id_v1 may still be null.
 */
@Serializable
data class UserBaseSummaryApiModel(
    @SerialName("id")
    val id: String,
    @SerialName("display_id")
    val displayId: String? = null,
    @SerialName("display_handle")
    val displayHandle: String? = null,
    @SerialName("display_name")
    val displayName: String,
    @SerialName("display_picture")
    val displayPicture: ArtifactSummaryApiModel? = null,
    @SerialName("full_name")
    val fullName: String? = null,
    @SerialName("email")
    val email: String? = null,
    @SerialName("thumbnail")
    val thumbnail: String? = null,
    @SerialName("state")
    val state: String? = null,
    @SerialName("rev_org")
    val revOrg: OrgBaseSummaryApiModel? = null,
    @SerialName("type")
    val type: String,
    @SerialName("id_v1")
    val idV1: String?
)
