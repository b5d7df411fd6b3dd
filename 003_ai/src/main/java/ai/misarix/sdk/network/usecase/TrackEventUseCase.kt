/*
 * Forwards one analytics event to UserExperior.logEvent with its JSON properties flattened to
 * plain Kotlin values. Only when legacy analytics is enabled does it also post the event, with its
 * original JSON properties, to the internal/track-events.publish path through the shared HTTP
 * client. The outcome is reported as a Result rather than thrown.
 */
package ai.misarix.sdk.network.usecase

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.TrackEvent
import ai.misarix.sdk.model.TrackEventBody
import ai.misarix.sdk.model.TrackEventRequest
import ai.misarix.sdk.network.HttpClientFactory
import ai.misarix.sdk.utils.SdkLogger

import com.userexperior.UserExperior

import io.ktor.client.call.body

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
    private val client: HttpClientFactory,
) {
    suspend fun trackEvent(eventName: String, properties: JsonObject): Result<Unit> {
        // Send analytics to UX using logEvent method from UE Base SDK
        val propertiesMap = HashMap<String, Any>()
        for ((key, value) in properties.toMap()) {
            // Checks run in order. Strings come first, so a quoted "true" or "42" stays a String;
            // then booleans, then Int before Long, so 42 becomes an Int while 3000000000 only
            // passes the Long check; 1.5 falls through to Double. Nested objects and arrays are
            // stored as their JSON text.
            propertiesMap[key] = when (value) {
                is JsonPrimitive -> when {
                    value.isString -> value.content
                    value.booleanOrNull != null -> value.boolean
                    value.intOrNull != null -> value.int
                    value.longOrNull != null -> value.long
                    value.doubleOrNull != null -> value.double
                    else -> value.content
                }
                is JsonObject -> value.toString()
                is JsonArray -> value.toString()
                is JsonNull -> null
            } as Any
        }
        UserExperior.logEvent(eventName, propertiesMap)

        // The UserExperior call above has already run, so returning here still counts as success.
        if (!UserExperior.isLegacyAnalyticsEnabled()) {
            return Result.success(value = Unit)
        }

        // Send the same analytics to legacy MisaRix backend
        val throwable = Throwable("SDK has not been initialized. Access token is invalid")
        // Without a stored configuration the event is not posted and a failure is returned, even
        // though it was already logged above.
        val accessToken = SdkRegistry.configurationOrNull?.accessToken
            ?: return Result.failure(throwable)
        val trackEventRequest = TrackEvent(
            accessToken = accessToken,
            path = "internal/track-events.publish",
            body = TrackEventRequest(listOf(element = TrackEventBody(eventName, properties)))
        )
        // Any error from the request or from reading the body is logged and returned as a failure
        // instead of being thrown.
        return try {
            Result.success(
                value = client.request(
                    request = trackEventRequest,
                ).body()
            )
        } catch (throwable: Throwable) {
            SdkLogger.error("NetworkClient: " + throwable.stackTraceToString())
            Result.failure(exception = throwable)
        }
    }
}
