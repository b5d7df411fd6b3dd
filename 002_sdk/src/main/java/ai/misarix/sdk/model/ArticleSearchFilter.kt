/*
 * Serializable filter that applies one operator across a list of operands.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
data class ArticleSearchFilter(
    val op: FilterOperator,
    val operands: List<ArticleSearchFilterOperand>,
)
