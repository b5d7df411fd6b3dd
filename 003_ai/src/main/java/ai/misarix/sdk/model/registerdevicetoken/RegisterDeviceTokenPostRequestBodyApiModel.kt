package ai.misarix.sdk.model.registerdevicetoken

import ai.misarix.sdk.model.DeviceType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RegisterDeviceTokenPostRequestBodyApiModel(
    /** The device's identifier. */
    @SerialName("device_id")
    val deviceId: String,
    /** The token to register for the device. */
    @SerialName("token")
    val deviceToken: String,
    /** Platform of the device. */
    @SerialName("type")
    val deviceType: DeviceType,
    /** The application ID to register this device token. */
    @SerialName("app_id")
    val appId: String
)
