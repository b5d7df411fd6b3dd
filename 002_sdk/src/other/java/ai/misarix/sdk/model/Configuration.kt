/*
 * Serializable settings where appId is fixed and the other fields can be reassigned; accessToken
 * has no default, so callers must pass it, even as null.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
data class Configuration(
    val appId: String,
    var userContext: UserContext = UserContext.None,
    var accessToken: String?,
    var featureConfiguration: FeatureConfiguration = FeatureConfiguration.default,
)
