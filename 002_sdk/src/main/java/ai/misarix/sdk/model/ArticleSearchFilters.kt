/*
 * Optional filters for widget and search-bar searches; missing keys decode as null.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
data class ArticleSearchFilters(
    val widgetSearch: ArticleSearchFilter? = null,
    val searchBarSearch: ArticleSearchFilter? = null
)
