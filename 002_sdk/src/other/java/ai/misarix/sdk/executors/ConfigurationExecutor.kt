package ai.misarix.sdk.executors

import ai.misarix.sdk.model.Configuration

import android.content.Context

/**
 * Sets up the SDK using the configuration provided in the
 * [MisaRix.configure] method.
 *
 * ```kotlin
 * class CustomApplication : Application() {
 *    override fun onCreate() {
 *       // Set Up your SDK instance.
 *       MisaRix.configure(
 *           this,
 *           yourMisaRixConfiguration
 *       )
 *    }
 * }
 * ```
 */
internal interface ConfigurationExecutor {
    /**
     * Sets up your SDK configuration asynchronously.
     *
     * @param context The application context.
     * @param configuration The configuration data for your SDK.
     */
    suspend fun configure(context: Context, configuration: Configuration)
}
