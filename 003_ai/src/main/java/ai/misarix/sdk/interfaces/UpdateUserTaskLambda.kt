package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.utils.SdkLogger

import com.userexperior.networkmodels.logging.LogLevel

/**
 * Builds the suspending task that updates the user and logs the completion.
 */
internal fun updateUserTask(identification: Identification): suspend () -> Unit = {
    val executor = SdkRegistry.defaultUpdateUserExecutor
    executor.updateUser(identification)
    SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "updateUserInternal ENQUEUE COMPLETED for userId: ${identification.userId} data: ${identification.userTraits?.displayName ?: "null"}", doStoreInDB = true)
}
