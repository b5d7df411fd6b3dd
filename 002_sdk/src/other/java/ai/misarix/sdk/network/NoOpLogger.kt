/*
 * Ktor Logger whose log method discards every message it receives.
 */
package ai.misarix.sdk.network

import io.ktor.client.plugins.logging.Logger

internal class NoOpLogger : Logger {
    override fun log(message: String) {}
}
