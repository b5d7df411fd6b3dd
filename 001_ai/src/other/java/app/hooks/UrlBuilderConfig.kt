/*
 * Sets a request URL to the token endpoint: the first builder gets HTTPS, the refresher's host,
 * the token's path and its query parameters; the second builder is not read.
 */
package app.hooks

import ai.misarix.sdk.model.CreateToken
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.parametersOf
import io.ktor.http.path

public class UrlBuilderConfig(
    private val tokenRefresher: TokenRefresher,
    private val token: CreateToken
) : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(builder: URLBuilder, url: URLBuilder) {

        // HTTPS regardless of the request.
        builder.protocol = URLProtocol.HTTPS
        // Fixed when the refresher was created, so later environment changes do not move it.
        builder.host = tokenRefresher.baseUrl
        builder.path(token.path)
        // Appended, so any parameters already on the builder remain.
        builder.parameters.appendAll(parametersOf(token.queryParams))
    }
}
