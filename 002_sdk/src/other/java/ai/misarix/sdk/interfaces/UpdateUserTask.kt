/*
 * Passes one stored Identification to the registry's update-user executor when execute is called
 * from a coroutine, then sends a remote info log.
 */
package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.executors.DefaultUpdateUserExecutor
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.utils.SdkLogger

internal class UpdateUserTask(
    private val identification: Identification
) {
    suspend fun execute() {
        // Throws ClassCastException unless updateUserExecutor is a DefaultUpdateUserExecutor.
        val updateUserExecutor = SdkRegistry.updateUserExecutor as DefaultUpdateUserExecutor
        updateUserExecutor.updateUser(identification)

        // Runs only after updateUser returns, and prints the text null when userTraits or
        // displayName is missing.
        SdkLogger.infoRemote("MISARIX SDK", "updateUserInternal ENQUEUE COMPLETED for userId: ${identification.userId} data: ${identification.userTraits?.displayName ?: "null"}")
    }
}
