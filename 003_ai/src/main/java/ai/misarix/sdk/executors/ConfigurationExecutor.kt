/*
 * Declares two suspend entry points that apply a Configuration with an Android Context;
 * configureAction also takes an isLocalOnly flag.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.model.Configuration
import android.content.Context

/**
 * Applies a configuration to the SDK.
 */
interface ConfigurationExecutor {
    suspend fun configure(context: Context, configuration: Configuration)

    suspend fun configureAction(context: Context, configuration: Configuration, isLocalOnly: Boolean)
}
