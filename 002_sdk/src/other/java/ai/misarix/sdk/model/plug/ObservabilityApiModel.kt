/*
 * Holds observability settings decoded from JSON, where app_id may be null but enabled is
 * required.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ObservabilityApiModel(
    @SerialName("app_id") val appId: String?,
    @SerialName("enabled") val enabled: Boolean,
)
