/*
 * Records a named analytics event. The JSON properties are turned into plain values and passed to
 * UserExperior. Only when legacy analytics is enabled is the event also posted, with its raw JSON
 * properties, to the track-events endpoint using the configured access token. Any error thrown by
 * the request is logged and returned as Result.failure instead of being thrown.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.TrackEvent
import ai.misarix.sdk.model.TrackEventBody
import ai.misarix.sdk.model.TrackEventRequest
import ai.misarix.sdk.network.DefaultNetworkSession
import ai.misarix.sdk.network.UrlBuilderInitializer
import ai.misarix.sdk.utils.SdkLogger

import com.userexperior.UserExperior

import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

internal class TrackEventUseCase(
    private val client: DefaultNetworkSession
) {
    suspend fun trackEvent(
        eventName: String,
        properties: JsonObject
    ): Result<Unit> {
        // Flatten the JSON properties into plain values for UserExperior
        val propertiesMap = HashMap<String, Any>()
        for ((key, value) in properties.toMap()) {
            val content = when (value) {

                is JsonPrimitive -> {
                    // The order of checks sets the Kotlin type: a quoted "true" stays a String, 5
                    // becomes Int, 3000000000 is outside Int range and becomes Long, and 2.5
                    // becomes Double.
                    when {
                        value.isString -> value.content
                        value.booleanOrNull != null -> value.boolean
                        value.intOrNull != null -> value.int
                        value.longOrNull != null -> value.long
                        value.doubleOrNull != null -> value.double
                        else -> value.content
                    }
                }
                is JsonObject -> value.toString()
                is JsonArray -> value.toString()
                JsonNull -> null
            }
            propertiesMap[key] = content as Any
        }
        // The event goes to UserExperior before any token check, so it is recorded even when the
        // later network step fails.
        UserExperior.logEvent(eventName, propertiesMap)

        // With legacy analytics off, the method reports success without needing an access token or
        // making any request.
        if (!UserExperior.isLegacyAnalyticsEnabled()) {
            return Result.success(Unit)
        }

        // The token is read on each call, so an SDK without a configuration fails here after the
        // local log has already happened.
        val accessToken = SdkRegistry.configurationOrNull?.accessToken
            ?: return Result.failure(Throwable("SDK has not been initialized. Access token is invalid"))

        // The request carries the original JsonObject, not the flattened map, so nested objects
        // and arrays stay structured.
        val request = TrackEvent(
            accessToken = accessToken,
            path = "internal/track-events.publish",
            body = TrackEventRequest(
                events = listOf(
                    TrackEventBody(
                        eventName = eventName,
                        properties = properties
                    )
                )
            )
        )

        return try {
            val response = client.httpClient().post {
                contentType(ContentType.Application.Json)
                // A null token simply leaves out the Authorization header.
                request.accessToken?.let { bearerAuth(it) }
                // UrlBuilderInitializer builds the target URL from the session and the request's
                // path.
                url(UrlBuilderInitializer(client, request))
                setBody(request.body)
            }
            // Reading the body as Unit turns a completed call into success.
            Result.success(response.body<Unit>())
        } catch (e: Throwable) {
            SdkLogger.log("NetworkClient: " + e.stackTraceToString())
            Result.failure(e)
        }
    }
}
