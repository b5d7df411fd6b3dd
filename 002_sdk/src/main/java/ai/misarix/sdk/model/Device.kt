/*
 * Serializable device record with required Android details; a missing device_type decodes as null.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Device(
    val android: AndroidDevice,
    @SerialName("device_type") val deviceType: String? = null
)
