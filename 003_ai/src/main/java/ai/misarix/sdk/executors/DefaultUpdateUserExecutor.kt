/*
 * Turns a user update into a queued task and runs it later. updateUser checks only that a local or
 * saved configuration task is registered. It then wraps updateUserAction in a Task whose parent is
 * the registered identification task and whose precondition is isInitialized, stores it under
 * UPDATE_USER and enqueues it with the dispatcher. updateUserAction reads MisaRix.state and the
 * configuration held by SdkRegistry, and sends an identify request for the configured user without
 * organization data. It refreshes the RevUser data from the configuration only when that request
 * succeeds.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.interfaces.MisaRixInternal
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.model.getUserIdentifier
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.SdkLogger
import com.userexperior.networkmodels.logging.LogLevel

internal class DefaultUpdateUserExecutor : UpdateUserExecutor {

    /*
     * Returns true if the SDK is initialized.
     */
    private fun isInitialized(state: SdkState): Boolean =
        state == SdkState.INITIALIZED

    override suspend fun updateUser(identification: Identification) {
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "DefaultUpdateUserExecutor.updateUser() starting - userId: ${identification.userId ?: "null"}, organizationId: ${identification.organizationId ?: "null"}, accountId: ${identification.accountId ?: "null"}, data: ${identification.userTraits?.displayName ?: "null"}, true",
            doStoreInDB = false
        )
        val taskRegistry = SdkRegistry.taskRegistry
        // Only presence in the registry is checked: either of the two configuration task types is
        // enough, and neither has to have finished.
        val hasConfigurationTask = taskRegistry.getTask(TaskType.LOCAL_CONFIGURATION) != null ||
                taskRegistry.getTask(TaskType.SAVED_CONFIGURATION) != null
        if (!hasConfigurationTask) {
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "The SDK has not been configured yet! Cannot update user!",
                doStoreInDB = true
            )
            // Without a configuration task nothing is registered or enqueued, and the call ends
            // with only the error log.
            return
        }
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "Configuration task validation PASSED - proceeding with updateUser",
            doStoreInDB = true
        )
        // The update runs after the identification task, once the SDK is initialized.
        val updateUserTask = Task(
            name = "update-user",
            parentTask = taskRegistry.getTask(TaskType.IDENTIFICATION),
            precondition = ::isInitialized,
            action = { updateUserAction(identification) }
        )
        
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "Storing updateUser task and enqueueing for processing",
            doStoreInDB = true
        )
        
        // The same Task instance is stored in the registry and then handed to the dispatcher.
        taskRegistry.putTask(
            type = TaskType.UPDATE_USER,
            task = updateUserTask
        )
        SdkRegistry.taskDispatcher.enqueue(updateUserTask)
        
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "UpdateUser task enqueued successfully for userId: ${identification.userId}",
            doStoreInDB = true
        )
    }

    /**
     * Runs as the queued task's action. Every outcome, including the rejected and failed cases, is
     * reported only through logs, and the method returns Unit in each case.
     */
    suspend fun updateUserAction(identification: Identification) {
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "updateUserAction() starting for userId: ${identification.userId ?: "null"} data: ${identification.userTraits?.displayName ?: "null"}",
            doStoreInDB = true
        )
        
        SdkLogger.log(
            LogLevel.INFO, "MISARIX SDK",
            "CURRENT STATE SNAPSHOT - SDKState: ${MisaRix.state ?: "null"}, currentUserContext: ${SdkRegistry.configurationOrNull?.userContext?.javaClass?.simpleName ?: "null"}, configAppId: ${SdkRegistry.configurationOrNull?.appId ?: "null"}, hasAccessToken: ${!SdkRegistry.configurationOrNull?.accessToken.isNullOrBlank()}",
            doStoreInDB = true
        )
        
        // The verified-user rejection applies only while state is INITIALIZED; in any other state
        // a Verified context continues to the identifier lookup below.
        if (MisaRix.state == SdkState.INITIALIZED
            && SdkRegistry.configurationOrNull?.userContext is UserContext.Verified
        ) {
            SdkLogger.log(
                LogLevel.INFO, "MISARIX SDK",
                "updateUser is not supported for verified user", doStoreInDB = true
            )
            return
        }

        // The user id is taken from the stored configuration's user context.
        val currentUserId = SdkRegistry.configurationOrNull?.userContext?.getUserIdentifier()
        SdkLogger.log(
            LogLevel.INFO, "MISARIX SDK",
            "Retrieved current userId from configuration: ${currentUserId ?: "null"}",
            doStoreInDB = true
        )
        
        // currentUserId is null when the configuration or its user context is missing, or when
        // getUserIdentifier yields null; any of these stops the method before a request is built.
        if (currentUserId == null) {
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "CRITICAL ERROR: Make sure you have provided the user context to the SDK properly!",
                doStoreInDB = true
            )
            return
        }

        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "Calling identifyRevUserAndStoreData with shouldUpdateState=false for updateUser",
            doStoreInDB = true
        )

        // Organization data is never sent in the updateUser request.
        if (identification.organizationId != null || identification.organizationTraits != null) {
            SdkLogger.log(
                LogLevel.INFO, "MISARIX SDK",
                "Stripping org_ref and org_traits from updateUser request (not allowed in unsecured auth flow)",
                doStoreInDB = true
            )
        }

        // userRef is always the configured user's id, not identification.userId. If the call
        // passes userId u2 while the configuration holds u1, the request goes out for u1 with the
        // traits passed in this call. settingsId falls back to an empty string when no
        // configuration is present.
        val identifyRequest = RevUserIdentityRequestBodyApiModel(
            accountRef = identification.accountId,
            accountTraits = identification.accountTraits,
            orgRef = null,
            orgTraits = null,
            settingsId = SdkRegistry.configurationOrNull?.appId ?: "",
            userRef = currentUserId,
            userTraits = identification.userTraits
        )
        
        // The log above names the positional false as shouldUpdateState, so this call runs with
        // state updates off and shouldStoreData true.
        val isSuccess = MisaRixInternal.identifyRevUserAndStoreData(
            identifyRequest,
            false,
            shouldStoreData = true
        )
        
        if (isSuccess) {
            SdkLogger.log(LogLevel.INFO, "MISARIX SDK",
                "identifyRevUserAndStoreData SUCCESS - now updating observability data for updateUser", doStoreInDB = true)
        } else {
            SdkLogger.log(LogLevel.ERROR, "MISARIX SDK",
                "identifyRevUserAndStoreData FAILED for updateUser - userId: $currentUserId", doStoreInDB = true)
            // A failed identify returns here, so updateRevUserData is not called for this update.
            return
        }

        // Update RevUser data with SDK Configuration
        SdkRegistry.configurationOrNull?.let {
            // The configuration is read again after the request. If it is null by now,
            // updateRevUserData is skipped and success is still logged.
            MisaRixInternal.updateRevUserData(it)
        }
        
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "UpdateUser completed successfully for userId: $currentUserId",
            doStoreInDB = true
        )
    }
}
