/*
 * Serializable pair of an app id and file name, read from JSON keys app_id and file_name.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FcmApp(
    @SerialName("app_id")
    val appId: String,
    @SerialName("file_name")
    val fileName: String
)
