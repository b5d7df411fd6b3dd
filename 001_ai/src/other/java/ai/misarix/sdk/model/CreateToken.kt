/*
 * Packages an access token, request path and CreateTokenRequest body as a TypedRequest that
 * carries no query parameters.
 */
package ai.misarix.sdk.model

import app.request.TypedRequest

data class CreateToken(

    override val accessToken: String,
    override val path: String,
    override val body: CreateTokenRequest

) : TypedRequest<CreateTokenRequest> {
    override val queryParams: Map<String, List<String>>
        get() = emptyMap()
}
