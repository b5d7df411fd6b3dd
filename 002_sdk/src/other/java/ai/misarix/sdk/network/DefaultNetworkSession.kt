/*
 * Builds one OkHttp-backed Ktor client on first use and returns it from getClient. Default request
 * settings, JSON negotiation and logging are added through shared installer instances. Because
 * expectSuccess is off, a custom validator decides which responses throw. Successful or already
 * tagged calls pass, and may trigger an identity restore. Other statuses are saved, tagged and
 * thrown as the matching Ktor exception.
 */
package ai.misarix.sdk.network

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.interfaces.MisaRixSdkActions
import ai.misarix.sdk.network.exception.ValidationKeys
import ai.misarix.sdk.preferences.Preferences
import ai.misarix.sdk.preferences.SdkPreferences
import ai.misarix.sdk.utils.SdkLogger
import io.ktor.client.HttpClient
import io.ktor.client.call.save
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.json.JsonNull

internal class DefaultNetworkSession(private val preferences: Preferences): NetworkSession {

    /**
     * Read once at construction; UrlBuilderInitializer uses it as the HTTPS host, so later
     * environment changes do not reach this session.
     */
    val baseHost = SdkRegistry.environment.apiHost

    /**
     * lazy builds the client on the first getClient call and returns that same instance
     * afterwards.
     */
    private val client: Lazy<HttpClient> = lazy {
        HttpClient(OkHttp) {

            // Non-2xx responses are judged only by validateResponse below. 3xx replies are
            // returned rather than followed, so they reach the 300..399 branch.
            expectSuccess = false
            followRedirects = false

            defaultRequest(DefaultRequestInstaller.instance)
            install(ContentNegotiation, ContentNegotiationInstaller.instance)
            install(Logging, LoggingInstaller.instance)

            HttpResponseValidator {
                handleResponseExceptionWithRequest { cause, request ->
                    SdkLogger.log("Exception $cause")
                }

                validateResponse { response ->
                    with(response) {
                        // Whether the request carries an Authorization header.
                        val hasAuthorizationHeader = request.headers.contains("Authorization")
                        val status = response.status.value

                        // 101 upgrade responses skip all checks, including the identity
                        // restore.
                        if (status == HttpStatusCode.SwitchingProtocols.value) {
                            // Web sockets
                            return@validateResponse
                        }

                        // Calls tagged with ValidationKeys pass without throwing, so a saved
                        // error response is not rejected again.
                        if (status < 300 || call.attributes.contains(ValidationKeys)) {
                            // Example: a 200 reply to a request that has Authorization, while
                            // isExpired() is true, calls restoreUserIdentity before the response
                            // is returned.
                            if (hasAuthorizationHeader && (preferences as SdkPreferences).isExpired()) {
                                MisaRixSdkActions.restoreUserIdentity(MisaRix)
                            }
                            return@validateResponse
                        }

                        // Saving buffers the body so the response carried by the exception can
                        // still be read after this call ends.
                        val savedCall = call.save()
                        savedCall.attributes.put(ValidationKeys, Unit)

                        when (status) {
                            in 300..399 -> throw RedirectResponseException(
                                savedCall.response,
                                JsonNull.content
                            )

                            in 400..499 -> throw ClientRequestException(
                                savedCall.response,
                                JsonNull.content
                            )

                            in 500..599 -> throw ServerResponseException(
                                savedCall.response, JsonNull.content
                            )
                        }

                        // Only statuses of 600 and above reach this line, because anything below
                        // 300 returned earlier.
                        throw ResponseException(savedCall.response, JsonNull.content)
                    }
                }
            }
        }
    }

    override fun getClient() = client.value
}
