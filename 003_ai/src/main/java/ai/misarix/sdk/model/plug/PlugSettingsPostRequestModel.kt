/*
 * Packages an optional access token, a path and a plug-settings body into one ApiRequest.
 */
package ai.misarix.sdk.model.plug

import ai.misarix.sdk.network.model.ApiRequest

internal data class PlugSettingsPostRequestModel(
    override val accessToken: String?,
    override val path: String,
    override val body: PlugSettingsRequestBodyApiModel,
) : ApiRequest {
    /**
     * Always an empty map, so no query parameters are sent.
     */
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
