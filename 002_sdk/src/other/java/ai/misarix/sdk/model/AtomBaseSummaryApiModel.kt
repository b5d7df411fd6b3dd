/*
 * Holds an atom summary decoded from JSON, mapping the display_id key to a nullable displayId and
 * requiring a non-null id.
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
