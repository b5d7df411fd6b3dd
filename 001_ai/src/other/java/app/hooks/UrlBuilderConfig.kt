package app.hooks

import ai.misarix.sdk.model.CreateToken
import app.request.TypedRequest
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.parametersOf
import io.ktor.http.path

public class UrlBuilderConfig(
    private val tokenRefresher: TokenRefresher,
    token: CreateToken
) : (URLBuilder, URLBuilder) -> Unit {

    /**
     * Checked at construction, so a token that is not a TypedRequest fails here.
     */
    private val tokenRequest = token as TypedRequest<Any>

    override fun invoke(builder: URLBuilder, it: URLBuilder) {

        // HTTPS regardless of the request.
        builder.protocol = URLProtocol.HTTPS
        builder.host = tokenRefresher.baseUrl
        builder.path(tokenRequest.path)
        builder.parameters.appendAll(parametersOf(tokenRequest.queryParams))
    }
}
