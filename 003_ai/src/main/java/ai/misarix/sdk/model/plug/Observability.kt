/*
 * Serializable record pairing an app_id string with an enabled flag, both required when decoding.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Observability(
  @SerialName("app_id") val appId: String,
  @SerialName("enabled") val enabled: Boolean
)
