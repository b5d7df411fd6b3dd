/*
 * Serializable request body whose SerialName annotations write the two ids as snake_case JSON keys
 * device_id and app_id.
 */
package ai.misarix.sdk.model.unregisterdevice

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UnregisterDevicePostRequestBodyApiModel(
    @SerialName("device_id")
    val deviceId: String,
    @SerialName("app_id")
    val appId: String,
)
