package ai.misarix.sdk.network.model

/**
 * Implementations supply path, token, query parameters and body.
 */
interface ApiRequest {

    /**
     * @return The request's path.
     */
    val path: String

    /**
     * @return The request access token.
     */
    val accessToken: String?

    /**
     * @return The query parameters of the request.
     */
    val queryParams: Map<String, List<String>>

    /**
     * @return The body that will be used in the request call.
     */
    val body: Any?
}
