/*
 * Builds a new DefaultNetworkSession from registry preferences on each invocation, throwing
 * IllegalStateException while preferences are unset.
 */
package ai.misarix.sdk

import ai.misarix.sdk.network.DefaultNetworkSession

internal object NetworkClientProvider : () -> DefaultNetworkSession {
    override fun invoke(): DefaultNetworkSession {
        val prefs = SdkRegistry.preferencesOrNull
            ?: error("NetworkClient accessed before SDK was configured. Call MisaRix.configure() first.")
        return DefaultNetworkSession(prefs)
    }
}
