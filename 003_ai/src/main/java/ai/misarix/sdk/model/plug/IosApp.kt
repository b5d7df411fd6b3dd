/*
 * Holds an iOS app's identifiers and signing details for JSON serialization.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding requires every key to be present.
 */
@Serializable
data class IosApp(
    @SerialName("app_id") val appId: String,
    @SerialName("bundle_id") val bundleId: String,
    @SerialName("file_name") val fileName: String,
    @SerialName("signing_key_id") val signingKeyId: String,
    @SerialName("team_id") val teamId: String,
)
