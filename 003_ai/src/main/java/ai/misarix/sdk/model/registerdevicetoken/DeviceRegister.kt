/*
 * Holds device token registration data and converts it into the serializable request body.
 */
package ai.misarix.sdk.model.registerdevicetoken

import ai.misarix.sdk.model.DeviceType

/**
 * Device type defaults to Android unless a caller passes another.
 */
internal data class DeviceRegister(
    val deviceId: String,
    val deviceToken: String,
    val appId: String,
    val deviceType: DeviceType = DeviceType.Android
)

/**
 * Copies each field unchanged; the request model supplies the JSON names.
 */
internal fun DeviceRegister.toApiModel() =
    RegisterDeviceTokenPostRequestBodyApiModel(
        deviceId = deviceId,
        deviceToken = deviceToken,
        deviceType = deviceType,
        appId = appId
    )
