/*
 * Starts SDK setup by storing preferences in the shared registry, then queueing a configuration
 * built from the app ID and optional feature settings, with no user context or support handler.
 */
package ai.misarix.sdk

import ai.misarix.sdk.interfaces.MisaRixSdkActions
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.FeatureConfiguration
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.preferences.SdkPreferences
import ai.misarix.sdk.utils.SdkLogger

import android.content.Context

public class InitializeSdkAction(
    private val appContext: Context,
    private val appId: String,
    private val featureConfiguration: FeatureConfiguration?,
) {
    public fun run() {
        try {
            // Stored in the registry before the configuration is queued, and replaces any
            // preferences from an earlier run.
            SdkRegistry.preferences = SdkPreferences(appContext)

            val configuration = Configuration(
                appId = appId,
                userContext = UserContext.None,
                supportHandler = null,
                featureConfiguration = featureConfiguration,
            )

            // Queue the configuration initialization
            MisaRixSdkActions.queueConfiguration(appContext, configuration)

            SdkLogger.info("MISARIX SDK", "SDK initialization enqueued successfully")
        } catch (e: Exception) {
            // Any Exception here is logged and swallowed, so the success message is skipped and
            // run() returns normally.
            SdkLogger.error("SDK configuration failed: ${e.message}")
        }
    }
}
