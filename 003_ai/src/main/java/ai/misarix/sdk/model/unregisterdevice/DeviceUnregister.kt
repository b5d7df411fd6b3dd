/*
 * Holds a device id and app id, and toApiModel copies both fields directly into the serializable
 * unregister request body.
 */
package ai.misarix.sdk.model.unregisterdevice

internal data class DeviceUnregister(val deviceId: String, val appId: String)

internal fun DeviceUnregister.toApiModel(): UnregisterDevicePostRequestBodyApiModel {
    return UnregisterDevicePostRequestBodyApiModel(
        deviceId = this.deviceId,
        appId = this.appId,
    )
}
