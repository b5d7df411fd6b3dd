/*
 * Supplies a new DefaultUpdateUserExecutor whenever invoked, so callers never share an instance.
 */
package ai.misarix.sdk

import ai.misarix.sdk.executors.DefaultUpdateUserExecutor

internal object UpdateUserExecutorProvider : () -> DefaultUpdateUserExecutor {
    override fun invoke(): DefaultUpdateUserExecutor {
        return DefaultUpdateUserExecutor()
    }
}
