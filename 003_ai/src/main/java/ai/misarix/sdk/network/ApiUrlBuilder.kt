/*
 * Fills the Ktor URL builder for one API request: HTTPS scheme, the factory's host, the request's
 * path, then its query parameters.
 */
package ai.misarix.sdk.network

import ai.misarix.sdk.network.model.ApiRequest
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.parametersOf
import io.ktor.http.path

internal class ApiUrlBuilder(private val factory : HttpClientFactory, private val endpoint: ApiRequest) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(builder: URLBuilder, url: URLBuilder) {
        builder.protocol = URLProtocol.HTTPS
        builder.host = factory.baseUrl

        builder.path(endpoint.path)
        // Appends rather than replaces, so parameters already on the builder are kept alongside
        // these.
        builder.parameters.appendAll(parametersOf(endpoint.queryParams))
    }
}
