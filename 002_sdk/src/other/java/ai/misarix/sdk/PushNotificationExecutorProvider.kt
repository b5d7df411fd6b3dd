/*
 * Supplies a fresh PushNotificationExecutor on every invocation, with nothing cached or shared.
 */
package ai.misarix.sdk

import ai.misarix.sdk.executors.PushNotificationExecutor

internal object PushNotificationExecutorProvider : () -> PushNotificationExecutor {
    override fun invoke(): PushNotificationExecutor {
        return PushNotificationExecutor()
    }
}
