/*
 * Serializable filter condition that applies an operator to a field, with values kept as strings
 * typed by valueType.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArticleSearchFilterOperand(
    val field: String,
    val op: FilterOperator,
    val value: List<String>,
    @SerialName("valueType")
    val valueType: FilterValueType
)
