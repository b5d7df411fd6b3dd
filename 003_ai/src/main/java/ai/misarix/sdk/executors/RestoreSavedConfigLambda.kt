/*
 * Wraps a configuration run as a suspend (Unit) -> Unit function that prefers the configuration
 * saved in preferences. When a saved one is found, it is applied with its feature configuration
 * replaced by the one passed in. Otherwise the passed configuration is applied unchanged. Both
 * branches call configureAction with isLocalOnly false.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.utils.SdkLogger
import android.content.Context
import com.userexperior.networkmodels.logging.LogLevel

class RestoreSavedConfigLambda(
    private val executor: DefaultConfigurationExecutor,
    private val configuration: Configuration,
    private val context: Context,
) : suspend (Unit) -> Unit {
    override suspend fun invoke(value: Unit) {
        // Missing preferences give the same result as having no saved configuration: the fresh
        // configuration is used.
        val savedPreferences = SdkRegistry.preferencesOrNull
        val savedConfiguration = savedPreferences?.getConfiguration()
        if (savedConfiguration != null) {
            // Keep the saved configuration but take the feature configuration passed now.
            val mergedConfiguration = savedConfiguration.copy(
                featureConfiguration = configuration.featureConfiguration
            )
            SdkLogger.log(
                LogLevel.INFO, "MISARIX SDK",
                "Using saved configuration with updated feature configuration - " +
                        "userContext: ${mergedConfiguration.userContext}, " +
                        "enableFrameCapture: ${mergedConfiguration.featureConfiguration.enableFrameCapture}",
                doStoreInDB = true
            )
            // The merged copy keeps every saved field, including userContext, so the saved user
            // wins over any user context in the configuration passed now.
            executor.configureAction(
                context = context, mergedConfiguration, isLocalOnly = false
            )
        } else {
            SdkLogger.log(
                LogLevel.INFO, "MISARIX SDK",
                "No saved configuration found. Falling back to fresh configuration.",
                doStoreInDB = true
            )
            // Both paths fetch the plug settings for the configuration they apply.
            executor.configureAction(context, configuration, isLocalOnly = false)
        }
    }
}
