package ai.misarix.sdk.executors

import ai.misarix.sdk.model.Identification

/**
 * Updates the traits of the identified user.
 */
interface UpdateUserExecutor {
    suspend fun updateUser(identification: Identification)
}
