/*
 * Sets up Ktor content negotiation with a kotlinx JSON parser that ignores unknown keys and
 * accepts lenient syntax; one shared instance is passed to install.
 */
package ai.misarix.sdk.network

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal class ContentNegotiationInstaller : (ContentNegotiation.Config) -> Unit {

    override fun invoke(config: ContentNegotiation.Config) {
        config.json(Json {
            ignoreUnknownKeys = true
            isLenient = true
            // When a value is null for a non-null property, or is an unknown enum name, the
            // property's default value is used instead.
            coerceInputValues = true
        })
    }

    companion object {
        val instance = ContentNegotiationInstaller()
    }
}
