/*
 * Kotlinx-serializable record of a mobile platform key, with each property bound to a snake_case
 * JSON name.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only iosApp and fcmApp may be absent from the input, where they decode as null; the other four
 * fields are required.
 */
@Serializable
data class MobilePlatformKey(
  @SerialName("device_type") val deviceType: String,
  @SerialName("ios_app") val iosApp: IosApp? = null,
  @SerialName("fcm_app") val fcmApp: FcmApp? = null,
  @SerialName("modified_timestamp") val modifiedTimestamp: String,
  @SerialName("name") val name: String,
  @SerialName("target") val target: String
)
