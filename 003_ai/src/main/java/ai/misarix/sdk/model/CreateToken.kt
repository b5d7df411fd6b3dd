/*
 * Describes a token-creation API request made of an access token, a target path and a
 * CreateTokenRequest body.
 */
package ai.misarix.sdk.model

import ai.misarix.sdk.network.model.ApiRequest

data class CreateToken(
    override val accessToken: String,
    override val path: String,
    override val body: CreateTokenRequest,
) : ApiRequest {
    /**
     * Token creation sends no query parameters, so every access returns an empty map.
     */
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
