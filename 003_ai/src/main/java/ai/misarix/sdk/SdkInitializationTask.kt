/*
 * Stores preferences in SdkRegistry, then builds a Configuration with no user context or access
 * token and passes it to MisaRixInternal.applyConfiguration, logging success at INFO. Preferences
 * are assigned first because registry members such as networkClient and secureStore read them once
 * configured.
 */
package ai.misarix.sdk

import ai.misarix.sdk.interfaces.MisaRixInternal
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.FeatureConfiguration
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.preferences.MisaRixPreferences
import ai.misarix.sdk.utils.SdkLogger

import android.content.Context

import com.userexperior.networkmodels.logging.LogLevel

/**
 * Internal task for SDK configuration.
 *
 * Sets up the preferences, applies the configuration and logs the outcome.
 * Any exception is caught and logged as a configuration failure.
 */
internal class SdkInitializationTask(
    private val context: Context?,
    private val appKey: String,
    private val featureConfiguration: FeatureConfiguration
) {

    fun execute() {
        try {
            // A null context throws here, so nothing is stored and the catch logs a configuration
            // failure.
            SdkRegistry.preferences = MisaRixPreferences(context!!)

            val configuration = Configuration(
                appId = appKey,
                userContext = UserContext.None,
                accessToken = null,
                featureConfiguration = featureConfiguration
            )

            // Errors thrown by applyConfiguration reach the same catch, so the success log below
            // runs only if this returns normally.
            MisaRixInternal.applyConfiguration(context = context!!, configuration = configuration)

            SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "SDK initialization enqueued successfully", true)
        } catch (e: Exception) {
            // Only Exception subclasses are caught; a null message is printed as "null".
            SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "SDK configuration failed: ${e.message}", true)
        }
    }
}
