/*
 * Sets Ktor logging to level ALL but routes every message to NoOpLogger, so nothing is written
 * anywhere.
 */
package ai.misarix.sdk.network

import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging

internal class LoggingInstaller : (Logging.Config) -> Unit {

    override fun invoke(config: Logging.Config) {
        config.logger = NoOpLogger()
        config.level = LogLevel.ALL
    }

    companion object {
        val instance = LoggingInstaller()
    }
}
