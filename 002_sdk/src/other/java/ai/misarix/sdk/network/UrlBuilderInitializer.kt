/*
 * Fills a Ktor URLBuilder for one ApiRequest with HTTPS, the session's base host, the request path
 * and its query parameters.
 */
package ai.misarix.sdk.network

import ai.misarix.sdk.network.model.ApiRequest
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.parametersOf
import io.ktor.http.path

internal class UrlBuilderInitializer(val session: DefaultNetworkSession, val request: ApiRequest) : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(builder: URLBuilder, it: URLBuilder) {
        with(builder) {
            protocol = URLProtocol.HTTPS
            host = session.baseHost
            path(request.path)
            // appendAll adds to parameters already present instead of replacing them, so a name
            // that already exists keeps both values.
            parameters.appendAll(parametersOf(request.queryParams))
        }
    }
}
