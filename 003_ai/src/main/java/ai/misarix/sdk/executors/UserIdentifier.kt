/*
 * Identifies the current user for three kinds of user context and keeps the SDK's shared state in
 * step with the result. identify only queues a rerunnable task, gated by isAllowedState. When that
 * task runs, it routes to identifyAnonymous, identifyUnverified or identifyVerified. Each of these
 * checks canUseContext, writes the new context and often the token into SdkRegistry's
 * configuration, and ends by fetching RevUser data. restoreSavedSession reads the stored
 * configuration and expiry from preferences. It then either moves MisaRix and the task dispatcher
 * straight to INITIALIZED from cached data, or re-runs identify with the saved context.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.extensions.SerializationConfig
import ai.misarix.sdk.extensions.canUseContext
import ai.misarix.sdk.interfaces.MisaRixInternal
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.getClassName
import ai.misarix.sdk.model.getUserIdentifier
import ai.misarix.sdk.model.toRevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.revuser.RevUserApiModel
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.preferences.MisaRixPreferences
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.SdkLogger
import com.userexperior.UserExperior
import com.userexperior.networkmodels.logging.LogLevel
import io.ktor.util.date.getTimeMillis
import kotlinx.serialization.decodeFromString

/**
 * Flow:
 * identify -> isAllowedState -> identifyAnonymous -> updateRevUserData
 * identify -> isAllowedState -> identifyUnverified -> updateRevUserData
 * identify -> isAllowedState -> identifyVerified -> updateRevUserData
 * restoreSavedSession -> updateRevUserData OR -> identify
 */
object UserIdentifier : TaskCallback {

    /**
     * Used as the identification task's precondition, so it receives the state the task is checked
     * against. Only CONFIGURED, INITIALIZED and ERROR pass; any other state returns false and the
     * task does not run. Every check is logged with its result.
     */
    private fun isAllowedState(state: SdkState): Boolean {
        val isAllowedState =
            state == SdkState.CONFIGURED || state == SdkState.INITIALIZED || state == SdkState.ERROR
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "Identification task precondition check - currentState: $state, allowed: $isAllowedState"
        )

        return isAllowedState
    }

    /**
     * Does no identification work itself. It registers and enqueues a task whose action does the
     * work, so the effect is deferred until the dispatcher runs it.
     */
    internal suspend fun identify(userContext: UserContext) {
        val currentState = MisaRix.state
        val userContextType = userContext.getClassName()
        val identifiableId = userContext.getUserIdentifier()

        // Log the identify method call with all parameters
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "identify called with userContext: $userContextType, " +
                    "userIdentifier: ${identifiableId ?: "null"}, " +
                    "currentState: $currentState"
        )

        val taskRegistry = SdkRegistry.taskRegistry
        // Log existing configuration tasks
        val localConfigTask = taskRegistry.getTask(TaskType.LOCAL_CONFIGURATION)
        val savedConfigTask = taskRegistry.getTask(TaskType.SAVED_CONFIGURATION)

        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "Configuration task status - localConfig: ${localConfigTask?.let { "present" } ?: "null"}, " +
                    "savedConfig: ${savedConfigTask?.let { "present" } ?: "null"}"
        )

        // Either configuration task is enough to go on; only when both are absent is the call
        // dropped without queueing anything. When only the saved task exists, the parentTask below
        // is null, because it is looked up as the local configuration task.
        if (localConfigTask == null &&
            savedConfigTask == null
        ) {
            SdkLogger.log(
                LogLevel.INFO, "MISARIX SDK",
                "The SDK has not been configured yet! The ${userContext.getClassName()} identification call will not have any effect!"
            )
            return
        }

        // allowsRerun lets the same task run again after a failure. The name carries the context's
        // class name, for example "identify-" followed by the Anonymous context's class name.
        val identificationTask = Task(
            name = "identify-${userContext.getClassName()}",
            precondition = { isAllowedState(it) },
            parentTask = taskRegistry.getTask(TaskType.LOCAL_CONFIGURATION),
            allowsRerun = true, // Identification should be retried on failure
            action = {
                // Mirrors the identifier into UserExperior, then runs the flow for the context type
                IdentifyUserTask(userContext, this).invoke()
            }
        )

        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "Storing identification task and enqueueing for processing"
        )
        // The task is stored under IDENTIFICATION before it is enqueued, so the registry already
        // holds it by the time the dispatcher can pick it up.
        taskRegistry.putTask(type = TaskType.IDENTIFICATION, task = identificationTask)

        SdkRegistry.taskDispatcher.enqueue(identificationTask)

        SdkLogger.log(
            LogLevel.INFO, "MISARIX SDK",
            "Identification task enqueued successfully for ${userContext.getClassName()}"
        )
    }

    /**
     * Unlike identifyUnverified, this path writes the new context into the configuration before
     * the API call. A failed call therefore still leaves the context as Anonymous.
     */
    internal suspend fun identifyAnonymous(
        userContext: UserContext.Anonymous
    ) {
        if (!userContext.canUseContext()) {
            val currentClassName =
                SdkRegistry.configurationOrNull?.userContext?.getClassName() ?: "null"
            SdkLogger.log(
                LogLevel.INFO, "MISARIX SDK",
                "Transition not allowed from $currentClassName to ${userContext.getClassName()}"
            )
            return
        }
        // When no configuration exists, the safe call skips this write, and the RevUser update at
        // the end is skipped too.
        SdkRegistry.configurationOrNull?.userContext = userContext
        // Only settingsId and userRef are filled for an anonymous user; all account, org and trait
        // fields are sent as null.
        val requestBodyApiModel = RevUserIdentityRequestBodyApiModel(
            accountRef = null,
            accountTraits = null,
            orgRef = null,
            orgTraits = null,
            settingsId = SdkRegistry.configurationOrNull?.appId ?: "",
            userRef = userContext.userId,
            userTraits = null
        )

        // shouldStoreData is false here, while identifyUnverified passes true with the same
        // shouldUpdateState.
        val success =  MisaRixInternal.identifyRevUserAndStoreData(
            requestBody = requestBodyApiModel,
            shouldUpdateState = true,
            shouldStoreData = false
        )
        if(!success){
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "identifyAnonymousUser FAILED - API call unsuccessful"
            )
            return
        }

        // Update RevUser data after successful identification
        SdkLogger.log(
            LogLevel.INFO, "MISARIX SDK",
            "identifyAnonymousUser SUCCESS - updating RevUser data"
        )
        // The RevUser data is fetched only after a successful identity call and only when a
        // configuration is present.
        SdkRegistry.configurationOrNull?.let { config ->
            MisaRixInternal.updateRevUserData(config)
        }
    }

    /**
     * The context and stored configuration change only after the identity API reports success. Any
     * earlier validation failure, a false result or an exception returns with the previous context
     * still in place.
     */
    internal suspend fun identifyUnverified(
        userContext: UserContext.Identified
    ) {
        // A null or blank userId, for example "   ", aborts before any state is read or changed.
        val userId = userContext.identification.userId

        SdkLogger.log(
            LogLevel.INFO, "MISARIX SDK",
            "identifyUnverifiedUser() starting for userId: ${userId ?: "null"}"
        )

        // Validate userId before any processing
        if (userId.isNullOrBlank()) {
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "VALIDATION FAILED: userId is blank in identifyUnverifiedUser - aborting identification"
            )

            // Log current state before aborting
            val currentUserContext = SdkRegistry.configurationOrNull?.userContext?.getClassName() ?: "null"
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "UserContext will NOT be changed. User remains in current state: $currentUserContext"
            )
            return
        }

        // Log current state snapshot
        val currentSdkState = MisaRix.state
        val currentUserContext = SdkRegistry.configurationOrNull?.userContext?.getClassName() ?: "null"
        val currentConfigAppId = SdkRegistry.configurationOrNull?.appId ?: "null"
        val hasAccessToken = !SdkRegistry.configurationOrNull?.accessToken.isNullOrBlank()

        SdkLogger.log(
            LogLevel.INFO, "MISARIX SDK",
            "CURRENT STATE SNAPSHOT - SDKState: $currentSdkState, " +
                    "currentUserContext: $currentUserContext, " +
                    "configAppId: $currentConfigAppId, " +
                    "hasAccessToken: $hasAccessToken"
        )

        // Log Identification details
        val identification = userContext.identification

        SdkLogger.log(
            LogLevel.INFO, "MISARIX SDK",
            "Complete identification object details"
        )

        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            "Main Refs - userId: ${userId ?: "null"}, organizationId: ${identification.organizationId ?: "null"}, accountId: ${identification.accountId ?: "null"}"
        )


        // Validation logic
        val existingUserContext = SdkRegistry.configurationOrNull?.userContext
        // Repeating the same context after the SDK is INITIALIZED is rejected, so the API is not
        // called twice. A different Identified context, or any state other than INITIALIZED, goes
        // on to the transition check.
        if (MisaRix.state == SdkState.INITIALIZED && userContext == existingUserContext) {
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "Can't identify ${userContext.getClassName()}. The SDK has already been initialized!"
            )
            return
        }

        if (!userContext.canUseContext()) {
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "Transition not allowed from ${existingUserContext?.getClassName() ?: "null"} to ${userContext.getClassName()}"
            )
            return
        }

        // Log state transition (but don't change UserContext yet)
        val fromClass = existingUserContext?.getClassName() ?: "null"
        val toClass = userContext.getClassName()
        val beforeUserId = existingUserContext?.getUserIdentifier() ?: "null"
        val afterUserId = userContext.getUserIdentifier() ?: "null"

        SdkLogger.log(
            LogLevel.INFO, "MISARIX SDK",
            "UserContext will be updated ONLY after successful API call - " +
                    "from: $fromClass to: $toClass, " +
                    "beforeUserId: $beforeUserId, afterUserId: $afterUserId"
        )


        // Important: We log that UserContext WILL be changed, but actual change happens after API success
        SdkLogger.log(
            LogLevel.INFO, "MISARIX SDK",
            "identifyUnverifiedUser() - UserContext will change AFTER API success to prevent premature isAnonymous=false"
        )

        // Call API first, then update UserContext ONLY if successful
        try {
            // The request body comes from the full identification, including org and account
            // references, with the configured appId as its settings id.
            val body = identification.toRevUserIdentityRequestBodyApiModel(SdkRegistry.configurationOrNull?.appId ?: "")

            val success=MisaRixInternal.identifyRevUserAndStoreData(
                requestBody = body,
                shouldUpdateState = true,
                shouldStoreData = true
            )

            // On a false result, existingUserContext is what was captured before the call, so the
            // log reports the context that stays in place.
            if(!success){
                val currentUserContext = existingUserContext?.getClassName() ?: "null"
                SdkLogger.log(
                    LogLevel.ERROR, "MISARIX SDK",
                    "identifyRevUserAndStoreData FAILED - UserContext NOT changed. " +
                            "User remains: $currentUserContext"
                )
                return
            }

            // ONLY NOW update UserContext since API succeeded
            SdkLogger.log(
                LogLevel.INFO, "MISARIX SDK",
                "identifyRevUserAndStoreData SUCCESS - now updating UserContext to Identified"
            )

            // Update userContext after successful API call
            SdkRegistry.configurationOrNull?.userContext = userContext
            // Saved again, so that a restored session is this identified user's.
            SdkRegistry.preferencesOrNull?.storeConfiguration(SdkRegistry.configurationOrNull)

            SdkLogger.log(
                LogLevel.INFO, "MISARIX SDK",
                "UserContext successfully changed to Identified. isAnonymous is now FALSE."
            )

        } catch (e: Exception) {
            // An exception while building the body or calling the API lands here. The context
            // stays as it was, and the RevUser update below is not attempted.
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "Error in identifyUnverifiedUser for userId ${userId ?: "null"}: ${e.message ?: "Unknown error"}"
            )

            val currentUserContext = existingUserContext?.getClassName() ?: "null"
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "UserContext NOT changed due to exception. User remains: $currentUserContext"
            )

            return // userContext NOT changed on failure
        }

        // Update RevUser data after successful identification
        try {
            // This runs in its own try, so a failure while fetching RevUser data is only logged.
            // The Identified context and the configuration already persisted above are kept.
            SdkRegistry.configurationOrNull?.let { config ->
                MisaRixInternal.updateRevUserData(config)
            }
            SdkLogger.log(
                LogLevel.INFO, "MISARIX SDK",
                "updateRevUserDataInternal SUCCESS for userId: ${userId ?: "null"}"
            )
        } catch (e: Exception) {
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "updateRevUserDataInternal FAILED for userId: ${userId ?: "null"}, error: ${e.message ?: "Unknown error"}"
            )
        }
    }

    /**
     * No identity API call is made on this path. The given userId and sessionToken are written
     * straight into local state, and the SDK is marked INITIALIZED once the context checks pass.
     */
    internal suspend fun identifyVerified(
        userContext: UserContext.Verified
    ) {
        // Validation logic
        if (MisaRix.state == SdkState.INITIALIZED && userContext == SdkRegistry.configurationOrNull?.userContext) {
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "Can't identify ${userContext.getClassName()} Can't The SDK has already been initialized!"
            )
            return
        }

        if (!userContext.canUseContext()) {
            val currentUserContext = SdkRegistry.configurationOrNull?.userContext?.getClassName() ?: "null"
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "Transition not allowed from $currentUserContext to ${userContext.getClassName()}"
            )
            return
        }

        // Store the session token only if should be persisted
        if (userContext.saveSessionToken) {
            // The token is persisted only when saveSessionToken is set. A null result from encrypt
            // stores nothing. A thrown error, including a failed cast of the preferences, is
            // printed and identification continues.
            SdkRegistry.secureStore?.let {
                try {
                    it.secretStore.encrypt(userContext.sessionToken, "SESSION_TOKEN_KEY")?.let { encryptedToken ->
                        (it.preferences as MisaRixPreferences).setSessionToken(encryptedToken)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Reset the expire time and store the rev user id
        MisaRixInternal.storeExpireTime(-1)
        // The expire time is reset to -1 just before this line, and the RevUser id stored here is
        // the verified context's userId.
        MisaRixInternal.storeRevUserId(userContext.userId)
        SdkRegistry.configurationOrNull?.let {
            it.accessToken = userContext.sessionToken
            it.userContext = userContext
        }

        // Both MisaRix.state and the dispatcher's state are set to INITIALIZED, because this path
        // has no API call that could update them.
        MisaRix.state = SdkState.INITIALIZED
        SdkRegistry.taskDispatcher.state = SdkState.INITIALIZED
        MisaRix.state = SdkState.INITIALIZED

        // Pass the access token to UserExperior
        try {
            // The token read here is the sessionToken copied into the configuration just above.
            // When there is no configuration, null is passed. A failure is logged and does not
            // stop the rest of the method.
            UserExperior.updateRevUserToken(SdkRegistry.configurationOrNull?.accessToken);
        } catch (e: Exception) {
            SdkLogger.log(
                LogLevel.ERROR, "MISARIX SDK",
                "UserExperior.updateRevUserToken FAILED for verified user: ${userContext.userId}, error: ${e.message ?: "Unknown error"}"
            )
        }

        // Persist the configuration and update RevUser data
        SdkRegistry.preferencesOrNull
            ?.storeConfiguration(SdkRegistry.configurationOrNull)
        // The configuration is persisted with its new token and context before the RevUser data is
        // fetched.
        SdkRegistry.configurationOrNull?.let {
            MisaRixInternal.updateRevUserData(it)
        }
    }

    /**
     * Chooses between restoring the session locally and identifying again, based on the stored
     * configuration and the EXPIRE_DATE preference.
     */
    internal suspend fun restoreSavedSession() {
        val misaRixPreferences = SdkRegistry.preferencesOrNull
        val currentSavedExpireTime = misaRixPreferences
            ?.getPreferences()
            ?.getLong("EXPIRE_DATE", 0L) ?: 0L
        val storedConfiguration = misaRixPreferences?.getConfiguration()
        // EXPIRE_DATE is multiplied by 1000 before it is compared with getTimeMillis(). For
        // example, a stored 1_700_000_000 becomes 1_700_000_000_000. A Verified stored context
        // passes regardless of time. With no preferences the expiry reads 0, so only a Verified
        // context can pass.
        if (storedConfiguration?.userContext is UserContext.Verified || getTimeMillis() < currentSavedExpireTime * 1000) {

            // Token is valid, proceed with restoring the session
            MisaRix.state = SdkState.INITIALIZED
            SdkRegistry.taskDispatcher.state = SdkState.INITIALIZED
            MisaRix.state = SdkState.INITIALIZED

            // Identify the user to Experior
            try {
                // Uses the token from the stored configuration, not the live one. A failure is
                // only logged.
                UserExperior.updateRevUserToken(storedConfiguration?.accessToken)
            } catch (e: Exception) {
                SdkLogger.log(
                    LogLevel.ERROR, "MISARIX SDK",
                    "UserExperior.updateRevUserToken FAILED from saved context, error: ${e.message ?: "Unknown error"}"
                )
            }

            // Any failure to decrypt or parse gives null here, which falls
            // through to fetching the RevUser data again.
            val decryptedRevUser: RevUserApiModel? = misaRixPreferences?.getPreferences()?.getString("REV_USER", null)?.let { encryptedRevUser ->
                try {
                    // The key name "REV_USER" passed to decrypt matches the preference key the
                    // encrypted value was read from.
                    val keyStoreCipher = SerializationConfig.keyStoreCipher.value
                    keyStoreCipher.decrypt(encryptedRevUser, "REV_USER")?.let { decrypted ->
                        SerializationConfig.json.decodeFromString<RevUserApiModel?>(decrypted)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            // A decoded cached RevUser becomes the registry's revUser and is passed to
            // UserExperior. The anonymous flag is taken from the live configuration, not the
            // stored one.
            decryptedRevUser?.let {
                SdkRegistry.revUser = it
                UserExperior.updateRevUserData(it.revOrgId, it.id, SdkRegistry.configurationOrNull?.userContext is UserContext.Anonymous)
            }?: run {
                // With no cached RevUser, the data is fetched using the stored configuration. If
                // there is none, only an error is logged.
                if (storedConfiguration == null) {
                    SdkLogger.error("Couldn't update rev user data due to missing saved configuration, please identify again!")
                } else {
                    MisaRixInternal.updateRevUserData(storedConfiguration)
                }
            }
        } else {
            // When the session is expired and the stored context is not Verified, the saved
            // context goes through identify again. That queues a new task only if a configuration
            // task is registered.
            storedConfiguration?.userContext?.let {
                identify(it)
            } ?: run {
                SdkLogger.error("Couldn't identify due to missing saved configuration, please call configure again!")
            }
        }
    }
}
