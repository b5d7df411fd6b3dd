/*
 * Wraps the org model under a required `rev_org` key, so decoding fails without that key.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RevOrgSelfGetResponseApiModel(
    @SerialName("rev_org") val revOrg: RevOrgSelfApiModel,
)
