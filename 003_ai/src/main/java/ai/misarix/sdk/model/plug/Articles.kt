/*
 * Holds one flag, read from the JSON key view_in_iframe, via kotlinx.serialization.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Articles(
    @SerialName("view_in_iframe") val viewInIframe: Boolean
)
