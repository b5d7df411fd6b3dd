/*
 * Holds the SDK settings: a fixed app id, plus a user context, access token and feature
 * configuration that stay mutable after construction.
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
