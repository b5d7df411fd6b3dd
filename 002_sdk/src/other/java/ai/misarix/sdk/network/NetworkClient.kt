/*
 * Sends JSON requests over HTTPS to the SDK's API host through one shared Ktor client and wraps
 * each reply in a Result. get and post build requests the same way: a bearer token if one is
 * present, the environment host, the path and query from the request model, and a body handled by
 * its type. The instance also registers itself as the RefreshToken for the custom response
 * validation.
 */
package ai.misarix.sdk.network

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.InternalSDK
import ai.misarix.sdk.interfaces.refreshToken
import ai.misarix.sdk.network.exception.addCustomResponseValidation
import ai.misarix.sdk.network.model.GetRequest
import ai.misarix.sdk.network.model.PostRequest
import ai.misarix.sdk.preferences.MisaRixPreferences
import ai.misarix.sdk.utils.Constants

import android.util.Log

import com.userexperior.logging.LoggerManager
import com.userexperior.utilities.LoggingUtils

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.accept
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.URLProtocol
import io.ktor.http.contentType
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.parametersOf
import io.ktor.http.path
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.reflect.typeInfo

import kotlinx.serialization.json.Json

/**
 * preferences is read only by sliding, to check for expiry.
 */
internal class NetworkClient(
    private val preferences: MisaRixPreferences,
) : RefreshToken {
    /**
     * Read once at construction and used as the URL host, not parsed as a URL, so it must be a
     * bare host name.
     */
    internal val baseURL = InternalSDK.environment.apiEndpointUrl

    /**
     * Built on first use, then shared by every get and post on this instance.
     */
    internal val client by lazy {
        HttpClient(OkHttp) {
            // Non-2xx statuses are not thrown by Ktor's built-in check; they go on to the custom
            // validation or to OUT decoding.
            expectSuccess = false
            // A 3xx reply is returned as it is rather than followed.
            followRedirects = false

            defaultRequest {
                accept(ContentType.Application.Json)
            }

            install(ContentNegotiation) {
                json(
                    json = Json {
                        encodeDefaults = true
                        explicitNulls = false
                        ignoreUnknownKeys = true
                    },
                )
            }

            install(Logging) {
                logger = object: Logger {
                    override fun log(message: String) {
                        Log.d("MISARIX SDK", message)
                    }
                }
                // Headers and bodies are written to logcat, with the Authorization value masked.
                level = LogLevel.ALL
                sanitizeHeader { header -> header == HttpHeaders.Authorization }
            }

            // Passes this instance to the validation as its RefreshToken.
            addCustomResponseValidation(this@NetworkClient)
        }
    }

    /**
     * Reified IN and OUT give serialization the generic types at run time. Any failure in sending,
     * validating or decoding is logged and returned as Result.failure instead of being thrown.
     */
    suspend inline fun <reified IN, reified OUT> get(
        request: GetRequest<IN, OUT>
    ): Result<OUT> {
        return try {
            client.request {
                contentType(ContentType.Application.Json)

                val accessToken = request.accessToken
                if (accessToken != null) bearerAuth(accessToken)

                url {
                    protocol = URLProtocol.HTTPS
                    host = baseURL
                    path(request.path)
                    parameters.appendAll(parametersOf(request.queryParams))
                }

                // A null body is sent as NullBody typed IN, OutgoingContent is sent unchanged, and
                // any other body is serialized to JSON.
                val body = request.body
                if (body == null) {
                    setBody(NullBody, typeInfo<IN>())
                } else if (body is OutgoingContent) {
                    setBody(body)
                } else {
                    setBody(body, typeInfo<IN>())
                }

                method = HttpMethod.Get
            }.body<OUT>().let { Result.success(it) }
        } catch (throwable: Throwable) {
            // The full stack trace is sent to the SDK logger before the failure is returned.
            LoggerManager.getInstance().e(Constants.LOG_TAG, LoggingUtils.getInstance().createMessage(
                "NetworkClient", throwable.stackTraceToString()
            ))
            Result.failure(throwable)
        }
    }

    /**
     * This builds the request the same way as get, but as a POST. PostRequest carries only IN, so
     * OUT comes from the call site.
     */
    suspend inline fun <reified IN, reified OUT> post(
        request: PostRequest<IN>
    ): Result<OUT> {
        return try {
            client.request {
                contentType(ContentType.Application.Json)

                val accessToken = request.accessToken
                if (accessToken != null) bearerAuth(accessToken)

                url {
                    protocol = URLProtocol.HTTPS
                    host = baseURL
                    path(request.path)
                    parameters.appendAll(parametersOf(request.queryParams))
                }

                val body = request.body
                if (body == null) {
                    setBody(NullBody, typeInfo<IN>())
                } else if (body is OutgoingContent) {
                    setBody(body)
                } else {
                    setBody(body, typeInfo<IN>())
                }

                method = HttpMethod.Post
            }.body<OUT>().let { Result.success(it) }
        } catch (throwable: Throwable) {
            LoggerManager.getInstance().e(Constants.LOG_TAG, LoggingUtils.getInstance().createMessage(
                "NetworkClient", throwable.stackTraceToString()
            ))
            Result.failure(throwable)
        }
    }

    /**
     * Renewal is left entirely to MisaRix.refreshToken.
     */
    override suspend fun refresh() = MisaRix.refreshToken()

    /**
     * Refreshes only when preferences report the token expired; otherwise does nothing.
     */
    override suspend fun sliding() {
        if (preferences.isExpired) refresh()
    }
}
