/*
 * Holds an associations count, serialized under the field name total.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AssociationsMetaData(
    @SerialName("total")
    val total: Int,
)
