/*
 * Keeps an access token current by building a JWT from the configured app id and secret, recording
 * its expiry with the scheduler, and exchanging it through a TokenClient for an access token that
 * is written into the shared configuration. execute starts that exchange only once the scheduler
 * reports that the recorded time has elapsed. The refresher also owns a lazily built HTTP client
 * with JSON negotiation, header logging that masks Authorization, and a response validator bound
 * back to this refresher.
 */
package app.hooks

import app.lifecycle.SdkHolder
import app.scheduling.Scheduler
import app.validation.ValidatorConfigBlock
import auth.TokenClient
import auth2.JwtIssuer
import com.auth0.jwt.JWT
import com.auth0.jwt.interfaces.DecodedJWT
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.accept
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

public class TokenRefresher internal constructor(
    private val preferences: Scheduler
) : RefreshHook {

    // Host of the environment that was active when this refresher was created
    internal val baseUrl: String = SdkHolder.environment.apiHost

    /**
     * Built on first read of client.value, not when the refresher is constructed.
     */
    internal val client: Lazy<HttpClient> = lazy {
        HttpClient(OkHttp) {
            // With expectSuccess off, Ktor does not throw on non-2xx statuses, so such responses
            // reach only the validator installed below.
            expectSuccess = false
            followRedirects = false
            defaultRequest {
                accept(ContentType.Application.Json)
            }
            install(ContentNegotiation) {
                json(
                    Json {
                        encodeDefaults = true
                        // Null properties are left out when encoding, and unknown fields in
                        // responses are skipped when decoding.
                        explicitNulls = false
                        ignoreUnknownKeys = true
                    }
                )
            }
            install(Logging) {
                logger = LogcatLogger()
                level = LogLevel.HEADERS
                sanitizeHeader { header -> header == HttpHeaders.Authorization }
            }
            HttpResponseValidator(ValidatorConfigBlock(this@TokenRefresher))
        }
    }

    internal suspend fun fetchAccessToken(): String? {

        val jwt = JwtIssuer.createJwt(
            SdkHolder.configuration.appId,
            SdkHolder.configuration.secret
        )
        // JWT.decode only parses the token, and here it is used to read the expiry claim.
        val decodedJWT: DecodedJWT = JWT.decode(jwt)

        // Remember when the newly issued token expires
        preferences.schedule(decodedJWT.expiresAt.time)

        val result = TokenClient(this@TokenRefresher).createToken(jwt)

        when {
            // The success branch is taken when the result holds no exception.
            result.exceptionOrNull() == null -> result.getOrThrow().let { response ->

                SdkHolder.configuration.accessToken = response.accessToken

                // Reads back the stored value and uses the response value if the stored one is
                // null.
                return SdkHolder.configuration.accessToken ?: response.accessToken
            }
            else -> {
                // Any failure from createToken becomes this generic Throwable, and the original
                // exception is not attached.
                throw Throwable("Session token failed to refresh!")
            }
        }
    }

    override suspend fun execute() {

        // When the recorded expiry has not yet elapsed, the call returns without any network
        // request.
        if (preferences.isElapsed()) {
            fetchAccessToken()
        }
    }
}
