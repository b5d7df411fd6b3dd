/*
 * Holds the device-token registration payload; serialization uses each @SerialName key, so
 * renaming a Kotlin property leaves the JSON unchanged.
 */
package ai.misarix.sdk.model.registerdevicetoken

import ai.misarix.sdk.model.DeviceType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RegisterDeviceTokenPostRequestBodyApiModel(
    @SerialName("device_id")
    val deviceId: String,
    @SerialName("token")
    val deviceToken: String,
    @SerialName("type")
    val deviceType: DeviceType,
    @SerialName("app_id")
    val appId: String,
)
