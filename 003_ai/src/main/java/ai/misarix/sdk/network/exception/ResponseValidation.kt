package ai.misarix.sdk.network.exception

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.interfaces.identifyCurrentUser
import ai.misarix.sdk.network.HttpClientFactory
import ai.misarix.sdk.preferences.MisaRixPreferences
import ai.misarix.sdk.utils.SdkLogger
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.save
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpCallValidatorConfig
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.util.AttributeKey
import kotlinx.serialization.json.JsonNull

/**
 * A class that represents the process of validating HTTP responses.
 *
 */
internal abstract class ResponseValidation {

    companion object {
        /**
         * Marks a saved failed call so that validating it again does not throw a second time.
         */
        val validateMarkKey = AttributeKey<Unit>("ValidateMark")

        /**
         * Installs the response validator into the provided configuration.
         *
         * @param factory The factory instance that provides preferences for response validation.
         * @param config The configuration in which the response validator should be installed.
         */
        fun installResponseValidator(factory: HttpClientFactory, config: HttpClientConfig<*>) {
            config.HttpResponseValidator { configureResponseValidator(factory, this) }
        }

        /**
         * Configures the response validator with custom exception handling and response validation logic.
         *
         * @param factory The factory instance that provides preferences for response validation.
         * @param config The configuration in which the response validator should be configured.
         */
        private fun configureResponseValidator(
            factory: HttpClientFactory,
            config: HttpCallValidatorConfig
        ) {
            // Exceptions are only logged here. They still reach the caller.
            config.handleResponseExceptionWithRequest { cause, _ ->
                SdkLogger.error("Exception $cause")
            }

            config.validateResponse { response ->
                if (response.status.value ==  HttpStatusCode.SwitchingProtocols.value) {
                    // A 101 response skips every check, including the token expiry check.
                    return@validateResponse
                }

                val request = response.request

                // Without an Authorization header, there is no token check and no error mapping.
                if(!request.headers.contains(HttpHeaders.Authorization)) {
                    return@validateResponse
                }

                val call = response.call
                val status = response.status.value

                // Below 300 includes 1xx. A marked call never throws here.
                if (status < 300 || call.attributes.contains(validateMarkKey)) {
                    if ((factory.preferences as MisaRixPreferences).isExpired()) {
                        // Runs after the response arrives. The current request is not retried.
                        MisaRix.identifyCurrentUser()
                    }
                    return@validateResponse
                } else {
                    // The body is saved in memory so the exception's response stays readable.
                    val newCall = call.save()
                    // The mark lets this saved copy pass later validation. For example, 404 maps
                    // to ClientRequestException, and 600 or more maps to plain ResponseException.
                    newCall.attributes.put(validateMarkKey, Unit)

                    // Return an appropriate response exception based on the response status.
                    throw when (status) {
                        in 300..399 -> RedirectResponseException(newCall.response, JsonNull.content)
                        in 400..499 -> ClientRequestException(newCall.response, JsonNull.content)
                        in 500..599 -> ServerResponseException(newCall.response, JsonNull.content)
                        else -> ResponseException(newCall.response, JsonNull.content)
                    }
                }
            }
        }
    }
}
