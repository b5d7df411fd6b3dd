/*
 * Serializable AtomBaseSummary read from keys display_id and id; display_id accepts null, id does
 * not.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AtomBaseSummaryApiModel(
    @SerialName("display_id")
    override val displayId: String?,
    @SerialName("id")
    override val id: String,
) : AtomBaseSummary
