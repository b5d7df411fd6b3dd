/*
 * Updates the traits of the current user through the task queue. updateUser refuses to run until a
 * local or saved configuration task exists. It then builds an offline, long-running task gated by
 * InitializedStateFilter.validator, with the stored IDENTIFICATION task as its parent. It
 * registers that task under UPDATE_USER and hands it to the queue manager. updateUserAction does
 * the actual send: it rejects verified users once the SDK is INITIALIZED and requires a user
 * identifier from the current configuration. It posts the update without organization fields and
 * refreshes observability data only on success.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.interfaces.MisaRixSdkActions
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.getUserIdentifier
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.SdkLogger

internal class DefaultUpdateUserExecutor : SupportExecutor {
    override suspend fun updateUser(identification: Identification) {
        // The "null" fallbacks are only for the log line; identification itself is passed on
        // unchanged.
        val userId = identification.userId ?: "null"
        val orgId = identification.organizationId ?: "null"
        val accountId = identification.accountId ?: "null"
        val data = identification.userTraits?.displayName ?: "null"
        SdkLogger.log(
            "DefaultUpdateUserExecutor.updateUser() starting - userId: $userId, organizationId: $orgId, accountId: $accountId, data: $data, true",
        )

        // Make sure the SDK has been configured.
        if (SdkRegistry.taskQueue.getTask(TaskType.LOCAL_CONFIGURATION) == null &&
            SdkRegistry.taskQueue.getTask(
                TaskType.SAVED_CONFIGURATION,
            ) == null
        ) {
            // The update is dropped, not deferred: nothing is stored or queued, so the caller must
            // call again after configuring.
            SdkLogger.error("The SDK has not been configured yet! Cannot update user!")
            return
        }

        SdkLogger.log("MISARIX SDK", "Configuration task validation PASSED - proceeding with updateUser")

        // parentTask is null when no identification task has been stored, so in that case the
        // update has no parent to wait on.
        val updateUserTask =
            Task(
                name = "update-user",
                precondition = InitializedStateFilter.validator,
                parentTask = SdkRegistry.taskQueue.getTask(TaskType.IDENTIFICATION),
                isLongRunningTask = true,
                isOffline = true,
                action = IdentificationSubmitLambda(this, identification),
            )

        SdkLogger.log("MISARIX SDK", "Storing updateUser task and enqueueing for processing")
        // Stored before processing, the same order configure uses for its configuration tasks.
        SdkRegistry.taskQueue.setTask(TaskType.UPDATE_USER, updateUserTask)
        SdkRegistry.taskQueueManager.processTask(updateUserTask)
        SdkLogger.log("MISARIX SDK", "UpdateUser task enqueued successfully for userId: $userId")
    }

    override suspend fun updateUserAction(identification: Identification) {
        val userId = identification.userId ?: "null"
        val data = identification.userTraits?.displayName ?: "null"
        SdkLogger.log("MISARIX SDK", "updateUserAction() starting for userId: $userId data: $data")

        // Log current state snapshot
        val currentState = MisaRix.state ?: "null"
        // Only the class's simple name is kept for logging, for example "Verified" for
        // UserContext.Verified, or null when no configuration or user context exists.
        val currentUserContext =
            SdkRegistry.configurationOrNull
                ?.userContext
                ?.javaClass
                ?.simpleName
        val configAppId = SdkRegistry.configurationOrNull?.appId ?: "null"
        // isNullOrBlank is true for a null token, so a missing configuration logs hasAccessToken
        // as false.
        val hasAccessToken = !SdkRegistry.configurationOrNull?.accessToken.isNullOrBlank()
        SdkLogger.log("MISARIX SDK", "CURRENT STATE SNAPSHOT - SDKState: $currentState, currentUserContext: $currentUserContext, configAppId: $configAppId, hasAccessToken: $hasAccessToken")

        // updateUser is not supported for a verified user.
        if (MisaRix.state == SdkState.INITIALIZED &&
            SdkRegistry.configurationOrNull?.userContext is UserContext.Verified
        ) {
            // Both conditions must hold. A verified user in any other state, or a non-verified
            // user when INITIALIZED, continues.
            SdkLogger.log("MISARIX SDK", "updateUser is not supported for verified user")
            return
        }

        // Get current user ID to preserve it during update
        val currentUserId = SdkRegistry.configurationOrNull?.userContext?.getUserIdentifier()
        SdkLogger.log("MISARIX SDK", "Retrieved current userId from configuration: ${currentUserId ?: "null"}")

        // Null when there is no configuration, no user context, or the context yields no
        // identifier.
        if (currentUserId == null) {
            SdkLogger.error(
                "CRITICAL ERROR: Make sure you have provided the user context to the SDK properly!",
            )
            return
        }

        // Update user data on the server without updating the SDK state.
        SdkLogger.log("MISARIX SDK", "Calling identifyRevUserAndStoreData with shouldUpdateState=false for updateUser")

        // Organization data is never sent in the updateUser request.
        if (identification.organizationId != null || identification.organizationTraits != null) {
            // This only logs. The organization fields are dropped below by passing null for orgRef
            // and orgTraits.
            SdkLogger.log("MISARIX SDK", "Stripping org_ref and org_traits from updateUser request (not allowed in unsecured auth flow)")
        }

        // userRef comes from the current configuration, not from identification.userId, so a
        // different userId passed by the caller is not sent. The false argument asks the call not
        // to update SDK state.
        val success =
            MisaRixSdkActions.identifyRevUserStoringData(
                RevUserIdentityRequestBodyApiModel(
                    accountRef = identification.accountId,
                    accountTraits = identification.accountTraits,
                    orgRef = null,
                    orgTraits = null,
                    appId = SdkRegistry.configurationOrNull?.appId ?: "",
                    userRef = currentUserId,
                    userTraits = identification.userTraits,
                ),
                false,
            )

        // On failure the observability data is left as it was, and no retry is made here.
        if (!success) {
            SdkLogger.error("identifyRevUserAndStoreData FAILED for updateUser - userId: $currentUserId")
            return
        }

        SdkLogger.log("MISARIX SDK", "identifyRevUserAndStoreData SUCCESS - now updating observability data for updateUser")

        // Update observability data
        SdkRegistry.configurationOrNull?.let { config ->
            MisaRixSdkActions.updateRevUserData(config)
        }

        // currentUserId is logged here, which may differ from the userId logged on entry.
        SdkLogger.log("MISARIX SDK", "UpdateUser completed successfully for userId: $currentUserId")
    }
}
