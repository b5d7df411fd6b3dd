package ai.misarix.sdk.network

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.network.exception.ResponseValidation
import ai.misarix.sdk.preferences.PreferenceStore
import ai.misarix.sdk.network.model.ApiRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.DefaultRequest.DefaultRequestBuilder
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.request.accept
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Responsible for creating a HttpClient object
 *
 * @property preferences An object of interface PreferenceStore for the store of app preferences.
 * @property baseUrl Base URL which HttpClient uses to perform network ops.
 * @property client this client is used to perform the network operations.
 */
internal class HttpClientFactory(val preferences: PreferenceStore) {
    /**
     * Read once when the factory is built, so later environment changes do not reach this factory.
     */
    val baseUrl = SdkRegistry.environment.getApiHost()

    /**
     * Creates a client instance.
     *
     * @property client This is HttpClient instance which lazy initializes by calling the
     *                  createHttpClient() method.
     */
    val client = lazy { createHttpClient(this) }

    /**
     * Sends the request as a JSON POST to its path on the API host, with the bearer token when
     * the request has one.
     */
    suspend fun request(request: ApiRequest): HttpResponse =
        client.value.request {
            method = HttpMethod.Post
            contentType(ContentType.Application.Json)
            request.accessToken?.let { bearerAuth(it) }
            url(ApiUrlBuilder(this@HttpClientFactory, request))
            setBody(request.body)
        }

    /**
     * Posts the request and decodes the response body; any thrown error but a cancellation comes
     * back as a failure.
     */
    suspend inline fun <reified T> executePostAndCatch(request: ApiRequest): Result<T> =
        runCatching { request(request).body<T>() }.onFailure { if (it is CancellationException) throw it }

    companion object {
        /**
         * Configures the default request headers with the content type JSON.
         *
         * @param builder DefaultRequestBuilder to configure headers for the default requests.
         */
        private fun configureDefaultRequest(builder: DefaultRequestBuilder) {
            // Applied to every request this client sends.
            builder.accept(ContentType.Application.Json)
        }

        /**
         * Configures JSON serialization.
         *
         * @param builder JsonBuilder for configuring JSON serialization/deserialization options.
         */
        private fun configureJson(builder: JsonBuilder) {
            // Properties still at their default values are written out, not skipped.
            builder.encodeDefaults = true
            // Null properties are left out when encoding, and absent nullable fields decode as
            // null.
            builder.explicitNulls = false
            // Extra fields in a response do not make decoding fail.
            builder.ignoreUnknownKeys = true
        }

        /**
         * Configures content negotiation with JSON serialization.
         * Install ContentNegotiation in ConfigClient, ContentNegotiationConfig allows configuring
         *
         * @param config The ContentNegotiationConfig to configure JSON serialization.
         */
        private fun configureContentNegotiation(config: ContentNegotiationConfig) {
            // A new Json instance is built for each client.
            val json = Json { configureJson(this) }
            config.json(json)
        }

        /**
         * Configure detailed logging for the requests, responses and exceptions what happened over the network.
         *
         * @param config Logging configurations. For configuring the logger and defining the logging-level.
         */
        private fun configureLogging(config: LoggingConfig) {
            config.logger = NetworkLogger()
            // Every level is captured, but NetworkLogger drops each message, so nothing is
            // written.
            config.level = LogLevel.ALL
        }

        /**
         * Configures the HttpClient with the provided factory and configuration.
         *
         * @param factory The factory instance responsible for creating HttpClient instances.
         * @param config The HttpClientConfig to configure the HttpClient.
         */
        private fun configureClient(factory: HttpClientFactory, config: HttpClientConfig<*>) {
            // Non-2xx responses do not throw by default. The validator installed below decides
            // which responses throw.
            config.expectSuccess = false
            // Redirects are not followed. A 3xx response with an Authorization header becomes a
            // RedirectResponseException in the validator.
            config.followRedirects = false
            config.defaultRequest { configureDefaultRequest(this) }
            config.install(ContentNegotiation) { configureContentNegotiation(this) }
            config.install(Logging) { configureLogging(this) }
            ResponseValidation.installResponseValidator(factory, config)
        }

        /**
         * Creates an HttpClient instance using the provided factory.
         * HttpClient() initializes a new HttpClient instance with the given configuration.
         *
         * @param factory The factory instance responsible for creating HttpClient instances.
         * @return The configured HttpClient instance.
         */
        private fun createHttpClient(factory: HttpClientFactory): HttpClient {
            // Uses the OkHttp engine. It is called only from the lazy client property, so each
            // factory builds at most one client.
            return HttpClient(OkHttp) { configureClient(factory, this) }
        }
    }
}
