/*
 * Wraps one configuration run as a suspend (Unit) -> Unit function; invoking it calls
 * configureAction with the held context and configuration and isLocalOnly false.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.model.Configuration
import android.content.Context

class InitializeConfigLambda(
    private val executor: DefaultConfigurationExecutor,
    private val configuration: Configuration,
    private val context: Context,
) : suspend (Unit) -> Unit {
    override suspend fun invoke(value: Unit) {
        executor.configureAction(
            context,
            configuration,
            isLocalOnly = false
        )
    }
}
