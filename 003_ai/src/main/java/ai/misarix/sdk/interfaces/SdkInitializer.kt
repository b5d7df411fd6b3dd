/*
 * Starts serializer warm-up in the background, then applies the given configuration through the
 * registry's configuration executor.
 */
package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.Configuration
import android.content.Context
import kotlinx.coroutines.launch

internal class SdkInitializer(
    private val context: Context,
    private val configuration: Configuration
) {
    /**
     * Initializes the SDK with provided configuration.
     */
    suspend fun initialize() {
        // launch returns at once, so warm-up runs alongside configure rather than before it, and
        // exceptions are caught inside the prewarmer.
        SdkRegistry.scope.launch {
            WarmupSerializersTask.execute()
        }
        // Configure SDK with provided configuration
        SdkRegistry.defaultConfigurationExecutor.configure(context = context, configuration = configuration)
    }
}
