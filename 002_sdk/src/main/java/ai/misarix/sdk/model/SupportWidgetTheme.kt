/*
 * Holds optional serializable theme values; every field defaults to null, so keys left out of the
 * input stay unset.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
data class SupportWidgetTheme(
    val prefersSystemTheme: Boolean? = null,
    val primaryTextColor: String? = null,
    val accentColor: String? = null,
    val spacing: Map<String, String>? = null
)
