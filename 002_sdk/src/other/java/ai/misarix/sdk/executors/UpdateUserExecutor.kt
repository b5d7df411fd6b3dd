/*
 * Declares one suspending call that updates the user from an Identification.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.model.Identification

internal interface UpdateUserExecutor {

    suspend fun updateUser(identification: Identification)

}
