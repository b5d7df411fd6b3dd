package ai.misarix.sdk.network

import io.ktor.client.plugins.logging.Logger

/**
 * Installed as the Logging plugin's logger by HttpClientFactory.
 */
internal class NetworkLogger : Logger {
    // Log messages are discarded.
    override fun log(message: String) {
    }
}
