/*
 * Identifies users for the SDK and keeps the shared user state in step: the configuration in
 * SdkRegistry, MisaRix.state, the task queue manager's state and the stored preferences. identify
 * does no identifying itself; it queues an identification task, and only when a local or saved
 * configuration task is already in the queue. The other methods switch the user context directly.
 * The anonymous flow sets the new context before its API call, and the unverified flow sets it
 * only after the call succeeds. The verified flow makes no identify call and marks the SDK
 * INITIALIZED, while restoreSavedUser either resumes a stored session or falls back to identify.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.extensions.isCompatibleContext
import ai.misarix.sdk.interfaces.MisaRixSdkActions
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.getClassName
import ai.misarix.sdk.model.getUserIdentifier
import ai.misarix.sdk.model.toRevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.preferences.SdkPreferences
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.Logger
import com.userexperior.UserExperior
import io.ktor.util.date.getTimeMillis

internal class IdentifyExecutor : RecordingExecutor {
    override suspend fun identify(userContext: UserContext) {
        val contextClassName = userContext.getClassName()
        // The "null" fallbacks here and in the other log lines are log text only and never reach
        // the task or the registry.
        val identifier = userContext.getUserIdentifier() ?: "null"
        val currentState = MisaRix.state?.toString() ?: "null"
        Logger.d("MISARIX SDK", "identify called with userContext: $contextClassName, userIdentifier: $identifier, currentState: $currentState")
        
        // Check if SDK is configured before allowing identification
        val localConfig = SdkRegistry.taskQueue[TaskType.LOCAL_CONFIGURATION]
        val savedConfig = SdkRegistry.taskQueue[TaskType.SAVED_CONFIGURATION]
        Logger.d("MISARIX SDK", "Configuration task status - localConfig: ${if (localConfig != null) "present" else "null"}, savedConfig: ${if (savedConfig != null) "present" else "null"}")
    // One configuration task is enough to continue; only when both slots are empty does the call
    // log and return, with nothing queued.
    if (localConfig == null && savedConfig == null) {
            Logger.d(
                "MISARIX SDK",
                "The SDK has not been configured yet! " +
                    "The ${userContext.getClassName()} identification call will not have any effect!",
            )
            return
        }
        
        // Add identification task depending on the local configuration task
        val task = Task(
            name = "identify-${userContext.getClassName()}",
            precondition = IdentificationPreconditionCheck,
            parentTask = SdkRegistry.taskQueue[TaskType.LOCAL_CONFIGURATION],
            shouldCompareWithLatestConfiguration = true,
            allowsDependencyTasksToFail = true, // Allow config to fail gracefully
            action = IdentificationTask(userContext, this),
        )
        
        Logger.d("MISARIX SDK", "Storing identification task and enqueueing for processing")
        // The task is registered under IDENTIFICATION before processTask runs, so it can be found
        // in the queue while it is being processed.
        SdkRegistry.taskQueue[TaskType.IDENTIFICATION] = task
        SdkRegistry.taskQueueManager.processTask(task)
        Logger.d("MISARIX SDK", "Identification task enqueued successfully for ${userContext.getClassName()}")
    }

    /**
     * identifyAnonymousUser: Sets the anonymous UserContext, then identifies the user.
     * RevUser data is updated only on API success.
     */
    suspend fun identifyAnonymousUser(anonymous: UserContext.Anonymous) {
        // This compatibility check runs before any state is touched, so a rejected transition
        // leaves the configuration exactly as it was.
        if (!anonymous.isCompatibleContext()) {
            val current = SdkRegistry.configurationOrNull?.userContext?.getClassName() ?: "null"
            Logger.d("MISARIX SDK", "Transition not allowed from $current to ${anonymous.getClassName()}")
            return
        }

        // 1) Update in-memory UserContext ONLY now with the data of the NEW user
        SdkRegistry.configurationOrNull?.userContext = anonymous

        // 2) Then call identifyRevUserAndStoreData with the NEW user's data
    val requestBody = RevUserIdentityRequestBodyApiModel(
            displayName = null,
            accountTraits = null,
            orgRef = null,
            orgTraits = null,
            appId = SdkRegistry.configurationOrNull?.appId ?: "",
            userRef = anonymous.userId,
            null,
    )
        // By this point the in-memory context is already the anonymous one, so a failed call still
        // leaves it switched. The failure only skips the RevUser data update. Lever fetching is
        // turned off for this call.
        val result = MisaRixSdkActions.identifyRevUserAndStoreData(
            body = requestBody,
            storeData = true,
            shouldFetchLevers = false,
        )

        // 3) Only on success, update RevUser data
        if (result) {
            Logger.d("MISARIX SDK", "identifyAnonymousUser SUCCESS - updating RevUser data")
            SdkRegistry.configurationOrNull?.let { config ->
                MisaRixSdkActions.updateRevUserData(config)
            }
        } else {
            // Nothing is rolled back here, so the context set before the call stays.
            Logger.e("identifyAnonymousUser FAILED - API call unsuccessful")
            // No state change on failure
        }
    }


    /**
     * identifyVerifiedUser: Stores the session token, marks the SDK as initialized and updates RevUser data.
     */
    suspend fun identifyVerifiedUser(verified: UserContext.Verified) {
        // This guard rejects only a repeat of the current context while the SDK is INITIALIZED; a
        // different verified context passes and replaces it.
        if (MisaRix.state == SdkState.INITIALIZED) {
            if (verified == SdkRegistry.configurationOrNull?.userContext) {
                Logger.e(
                    "Can't identify ${verified.getClassName()} Can't " +
                        "The SDK has already been initialized!",
                )
                return
            }
        }

        if (!verified.isCompatibleContext()) {
            val current = SdkRegistry.configurationOrNull?.userContext?.getClassName() ?: "null"
            Logger.e("Transition not allowed from $current to ${verified.getClassName()}")
            return
        }

        // Only persisting the token depends on saveSessionToken. The in-memory accessToken below
        // is set from sessionToken whether or not the token is saved.
        if (verified.saveSessionToken) {
            SdkRegistry.store?.saveToken(verified.sessionToken)
        }
        MisaRixSdkActions.storeExpireTime(-1)
        // The expire time and RevUser id are stored before the configuration changes, so they are
        // in place even if configurationOrNull is null and the apply block below is skipped.
        MisaRixSdkActions.storeRevUserId(verified.userId)

    SdkRegistry.configurationOrNull?.apply {
            this.accessToken = verified.sessionToken
            this.userContext = verified
        }
        // MisaRix.state and the queue manager's state are always set together; restoreSavedUser
        // sets the same pair.
        MisaRix.state = SdkState.INITIALIZED
        SdkRegistry.taskQueueManager.setState(SdkState.INITIALIZED)

        try {
            // The token is read back from the configuration, so it is null whenever no
            // configuration exists. Any exception is only logged, and persisting and updating
            // still follow.
            UserExperior.updateRevUserToken(SdkRegistry.configurationOrNull?.accessToken)
        } catch (e: Exception) {
            Logger.e("UserExperior.updateRevUserToken FAILED for verified user: ${verified.userId}, error: ${e.message ?: "Unknown error"}")
        }

        (SdkRegistry.preferences as SdkPreferences?)?.storeConfiguration(SdkRegistry.configurationOrNull)
        // The RevUser update runs only after the configuration has been persisted, so it works
        // from the stored data.
        SdkRegistry.configurationOrNull?.let {
            MisaRixSdkActions.updateRevUserData(it)
        }
    }

    // Restores the saved user session
    suspend fun restoreSavedUser() {
        // A missing preference or expire date gives 0. The value is multiplied by 1000 before it
        // is compared with the millisecond clock, so it is treated as seconds: a stored 1700000000
        // stays valid while getTimeMillis() is below 1700000000000.
        val expireTime = (SdkRegistry.preferences as SdkPreferences?)?.getExpireDate() ?: 0L
        val savedConfigurationContext = (SdkRegistry.preferences as SdkPreferences?)?.getConfiguration()
        // A saved Verified context skips the expiry check. Any other saved context, or none,
        // depends on the expire time alone.
        if (savedConfigurationContext?.userContext is UserContext.Verified ||
            getTimeMillis() < expireTime * 1000
        ) {
            MisaRix.state = SdkState.INITIALIZED
            SdkRegistry.taskQueueManager.setState(SdkState.INITIALIZED)
            try {
                UserExperior.updateRevUserToken(savedConfigurationContext?.accessToken)
            } catch (e: Exception) {
                Logger.e("UserExperior.updateRevUserToken FAILED from saved context, error: ${e.message ?: "Unknown error"}")
            }
            (SdkRegistry.preferences as SdkPreferences?)?.revUser?.let {
                SdkRegistry.revUser = it
            } ?: run {
                savedConfigurationContext?.let { MisaRixSdkActions.updateRevUserData(it) } ?: Logger.w(
                    "Couldn't update rev user data due to missing saved configuration, please identify again!",
                )
            }
        } else {
            // When there is no valid session, the saved context goes back through identify. That
            // path queues a task and still returns early when no configuration task is present.
            savedConfigurationContext?.let {
                identify(it.userContext)
            } ?: Logger.w(
                "Couldn't identify due to missing saved configuration, please call configure again!",
            )
        }
    }

    /**
     * identifyUnverifiedUser: Successful API only. On failure, no UserContext change.
     */
    suspend fun identifyUnverifiedUser(identified: UserContext.Identified) {
        val userId = identified.identification.userId
        Logger.d("MISARIX SDK", "identifyUnverifiedUser() starting for userId: $userId")
        // A userId that is empty or only whitespace, such as "  ", stops here before any logging
        // of state or change of context.
        if (userId.isBlank()) {
            Logger.e("VALIDATION FAILED: userId is blank in identifyUnverifiedUser - aborting identification")
            val currentContext = SdkRegistry.configurationOrNull?.userContext?.getClassName() ?: "null"
            Logger.e("UserContext will NOT be changed. User remains in current state: $currentContext")
            return
        }
        
        // SNAPSHOT: Log full state before change
        val previousState = MisaRix.state?.toString() ?: "null"
        val beforeClassName = SdkRegistry.configurationOrNull?.userContext?.getClassName() ?: "null"
        val configAppId = SdkRegistry.configurationOrNull?.appId ?: "null"
        val configAccessToken = SdkRegistry.configurationOrNull?.accessToken
        Logger.d("MISARIX SDK", "CURRENT STATE SNAPSHOT - SDKState: $previousState, currentUserContext: $beforeClassName, configAppId: $configAppId, hasAccessToken: ${!configAccessToken.isNullOrBlank()}")
        
        // Log identification details
        val identification = identified.identification
        Logger.d("MISARIX SDK", "Complete identification object details")
        Logger.d("MISARIX SDK", "Main Refs - userId: $userId, organizationId: ${identification.organizationId ?: "null"}, accountId: ${identification.accountId ?: "null"}")
        
        // This is the same guard as in the verified flow: an equal context is refused only while
        // the SDK is INITIALIZED.
        if (MisaRix.state == SdkState.INITIALIZED) {
            if (identified == SdkRegistry.configurationOrNull?.userContext) {
                Logger.e("Can't identify ${identified.getClassName()}. The SDK has already been initialized!")
                return
            }
        }

        if (!identified.isCompatibleContext()) {
            val current = SdkRegistry.configurationOrNull?.userContext?.getClassName() ?: "null"
            Logger.e("Transition not allowed from $current to ${identified.getClassName()}")
            return
        }

        // Do NOT change UserContext here; wait for API success first.
        val before = SdkRegistry.configurationOrNull?.userContext
        Logger.d("MISARIX SDK", "UserContext will be updated ONLY after successful API call - from: ${before?.getClassName() ?: "null"} to: ${identified.getClassName()}, beforeUserId: ${before?.getUserIdentifier() ?: "null"}, afterUserId: ${identified.getUserIdentifier() ?: "null"}")
        Logger.d("MISARIX SDK", "identifyUnverifiedUser() - UserContext will change AFTER API success to prevent premature isAnonymous=false")

        try {
            // The conversion is inside the try block, so an exception thrown while building the
            // body counts as a failure and leaves the context unchanged.
            val baseBody = identified.identification.toRevUserIdentityRequestBodyApiModel(
                appId = (SdkRegistry.configurationOrNull?.appId) ?: "",
            )
            
            // Strip org_ref / org_traits for unverified (unsecured) identify flows
            val shouldStripOrgFields = baseBody.orgRef != null || baseBody.orgTraits != null
            // Example: an identification with orgRef "acme" and no orgTraits is copied with both
            // fields null, and every other field is kept; a body with neither field is sent as
            // built.
            val requestBody = if (shouldStripOrgFields) {
                Logger.d("MISARIX SDK", "Stripping org_ref and org_traits from unverified identify request (not allowed in unsecured auth flow)")
                baseBody.copy(orgRef = null, orgTraits = null)
            } else baseBody
            val result = MisaRixSdkActions.identifyRevUserStoringData(
                body = requestBody,
                storeData = true,
            )
            // A false result returns before the context is assigned, so the user keeps the
            // previous context.
            if (!result) {
                Logger.e("identifyRevUserAndStoreData FAILED - UserContext NOT changed. User remains: ${before?.getClassName() ?: "null"}")
                return
            }
            // SUCCESS: Now update UserContext
            Logger.d("MISARIX SDK", "identifyRevUserAndStoreData SUCCESS - now updating UserContext to Identified")
            // The context changes only here, after a successful call, so any reader of the context
            // sees the old user until the API confirms.
            SdkRegistry.configurationOrNull?.userContext = identified
            Logger.d("MISARIX SDK", "UserContext successfully changed to Identified. isAnonymous is now FALSE.")
        } catch (e: Exception) {
            Logger.e("Error in identifyUnverifiedUser for userId $userId: ${e.message ?: "Unknown error"}")
            Logger.e("UserContext NOT changed due to exception. User remains: ${before?.getClassName() ?: "null"}")
            return
        }
        // This block has its own try, so a failure while updating RevUser data is only logged and
        // does not undo the context already set.
        try {
            SdkRegistry.configurationOrNull?.let { config ->
                MisaRixSdkActions.updateRevUserData(config)
            }
            // The success log also runs when configurationOrNull is null and the update was
            // skipped.
            Logger.d("MISARIX SDK", "updateRevUserDataInternal SUCCESS for userId: $userId")
        } catch (e: Exception) {
            Logger.e("updateRevUserDataInternal FAILED for userId: $userId, error: ${e.message ?: "Unknown error"}")
        }
    }
}
