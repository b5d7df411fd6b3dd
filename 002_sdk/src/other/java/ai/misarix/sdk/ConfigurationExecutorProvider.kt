/*
 * Supplies a new DefaultConfigurationExecutor on each invocation, keeping no instance between
 * calls.
 */
package ai.misarix.sdk

import ai.misarix.sdk.executors.DefaultConfigurationExecutor

internal object ConfigurationExecutorProvider : () -> DefaultConfigurationExecutor {
    override fun invoke(): DefaultConfigurationExecutor {
        return DefaultConfigurationExecutor()
    }
}
