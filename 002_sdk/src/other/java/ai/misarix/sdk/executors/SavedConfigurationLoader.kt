package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.utils.SdkLogger

import android.content.Context

/**
 * Chooses between the persisted configuration and the one passed to this init call, then
 * configures locally.
 */
internal class SavedConfigurationLoader(
    private val executor: DefaultConfigurationExecutor,
    private val configuration: Configuration,
    private val context: Context,
) {
    suspend operator fun invoke() {
        // Check if there's a saved configuration from a previous session
        val savedConfig = SdkRegistry.preferencesOrNull?.configuration

        // If preferences are not set yet, this behaves like having no saved configuration.
        if (savedConfig != null) {
            // Use the saved configuration, keeping the feature configuration from the current init call
            val updatedConfig = savedConfig.copy(
                featureConfiguration = configuration.featureConfiguration
            )
            SdkLogger.logMessage("MISARIX SDK", "Using saved configuration with updated feature configuration - userContext: ${updatedConfig.userContext}, enableFrameCapture: ${updatedConfig.featureConfiguration.enableFrameCapture}")
            executor.configureLocalOnly(context, updatedConfig)
        } else {
            // No saved configuration, use fresh configuration from init call
            SdkLogger.logMessage("MISARIX SDK", "No saved configuration found. Falling back to fresh configuration.")
            executor.configureLocalOnly(context, configuration)
        }
    }
}
