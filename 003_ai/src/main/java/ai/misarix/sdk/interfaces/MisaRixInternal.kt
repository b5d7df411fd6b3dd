/*
 * Routes the SDK's internal calls to the task queue, the stored preferences, the plugged support
 * widget and the UserExperior library. Configuration, identification, user updates and device
 * unregistration are handed to SdkRegistry.taskQueue, while theme and feature changes are applied
 * to SdkRegistry state at once. identifyRevUserAndStoreData trades a request body for a token and
 * expiry, stores both, can store the user id and mark the SDK initialized, then persists the
 * configuration. updateRevUserData needs that access token to fetch and store the rev user.
 * identifyCurrentUser picks the identification path from the configured user context.
 */
package ai.misarix.sdk.interfaces

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.SupportWidgetTheme
import ai.misarix.sdk.model.FeatureConfiguration
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.toMisaRixTheme
import ai.misarix.sdk.network.usecase.IdentifyRevUserUseCase
import ai.misarix.sdk.network.usecase.RevUserUseCase
import ai.misarix.sdk.utils.SdkLogger
import android.content.Context
import com.userexperior.UserExperior
import com.userexperior.networkmodels.logging.LogLevel
import kotlinx.coroutines.CancellationException

/**
 * Internal facade behind the public MisaRix API.
 */
internal object MisaRixInternal {
    /**
     * Each call builds a new SdkInitializer bound to the context given here.
     */
    internal fun applyConfiguration(context: Context, configuration: Configuration) {
        // The configuration goes onto the task queue, so it may not be applied yet when this
        // returns.
        SdkRegistry.taskQueue.enqueueAndProcess { SdkInitializer(context, configuration).initialize() }
    }

    /**
     * Writes the new settings into the stored SdkRegistry configuration and the plugged widget,
     * then passes frame capture to UserExperior. Unlike the article filters, a null
     * supportWidgetTheme in the argument replaces the stored theme with null.
     */
    internal fun updateFeatureConfiguration(context: Context, featureConfiguration: ai.misarix.sdk.model.FeatureConfiguration) {
        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "→ updateFeatureConfigurationInternal() ENTRY - enableFrameCapture: ${featureConfiguration.enableFrameCapture}", true)

        // Update stored configuration
        val existingConfig = SdkRegistry.configuration.featureConfiguration
        // copy() keeps every field not listed here. A null article filter list keeps the previously
        // stored filters. The stored value is updated before UserExperior is told.
        val updatedFeatureConfig = existingConfig.copy(
            enableFrameCapture = featureConfiguration.enableFrameCapture,
            supportWidgetTheme = featureConfiguration.supportWidgetTheme,
            enableSupportChatStreaming = featureConfiguration.enableSupportChatStreaming,
            supportWidgetArticleSearchFilters = featureConfiguration.supportWidgetArticleSearchFilters
                ?: existingConfig.supportWidgetArticleSearchFilters
        )
        SdkRegistry.configuration.featureConfiguration = updatedFeatureConfig

        // If a widget is already plugged, apply the filters to it
        featureConfiguration.supportWidgetArticleSearchFilters?.let { filters ->
            SdkRegistry.plugWidgetRef?.get()?.articleSearchFilters = filters
        }

        // A non-null theme goes through setSupportWidgetTheme, which also updates the saved theme
        // preference and the plugged widget. With a null theme neither happens, although the
        // stored configuration already holds null.
        val theme = featureConfiguration.supportWidgetTheme
        if (theme != null) {
            setSupportWidgetTheme(
                theme.prefersSystemTheme,
                theme.primaryTextColor,
                theme.accentColor,
                theme.spacing
            )
        }

        // Apply frame capture setting to UserExperior immediately
        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "Applying frame capture setting: ${featureConfiguration.enableFrameCapture}", true)
        // Frame capture is passed to UserExperior on every call, even when the value did not
        // change.
        com.userexperior.UserExperior.setFrameCaptureEnabled(context, featureConfiguration.enableFrameCapture)

        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "Frame capture configuration updated and applied successfully", true)
    }

    /**
     * Turns loose theme values into a SupportWidgetTheme and switches the SDK theme and any
     * plugged widget to SYSTEM or DEFAULT to match.
     */
    internal fun setSupportWidgetTheme(
        prefersSystemTheme: Boolean?,
        primaryTextColor: String?,
        accentColor: String?,
        spacing: Map<String, String>?
    ) {
        // Inputs are normalized here: a null prefersSystemTheme becomes false, and an empty
        // spacing map is stored as null, the same as no map.
        val theme = SupportWidgetTheme(
            prefersSystemTheme = prefersSystemTheme ?: false,
            primaryTextColor = primaryTextColor,
            accentColor = accentColor,
            spacing = if (spacing != null && spacing.isNotEmpty()) spacing else null
        )

        // Both null and false map to MisaRixTheme.DEFAULT; an open widget is switched too.
        val plugTheme = if (prefersSystemTheme == true) MisaRixTheme.SYSTEM else MisaRixTheme.DEFAULT
        // setTheme writes the preference only when the SDK is initialized and the theme differs
        // from the saved one.
        setTheme(plugTheme)
        // The plugged widget is switched whatever setTheme did, so it can differ from the saved
        // preference.
        SdkRegistry.plugWidgetRef?.get()?.toggleTheme(plugTheme)

        // The widget theme is assigned even when setTheme returned early because the SDK is
        // uninitialized.
        SdkRegistry.widgetTheme = theme
    }

    /**
     * Checks the user id, then queues an IdentifiedUserTask for this identification. Exceptions
     * that reach this call are logged and not rethrown, so the caller gets no error signal.
     */
    internal fun identifyUnverifiedUser(identification: Identification) {
        val logMessage = "identifyUnverifiedUserInternal() ENTRY POINT - userId: ${identification.userId ?: "null"}, " +
                "organizationId: ${identification.organizationId ?: "null"}, accountId: ${identification.accountId ?: "null"}"
        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", logMessage, true)

        // A blank id such as "" or "   " ends the call here, and nothing is queued.
        if(identification.userId.isBlank()){
            SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "identifyUnverifiedUserInternal received BLANK userId - aborting identification", true)
            return
        }

        try {
            SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "Task execution starting - calling identificationExecutor.identify()", true)
            SdkRegistry.taskQueue.enqueueAndProcess { IdentifiedUserTask(identification).execute() }
            SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "identifyUnverifiedUserInternal ENQUEUE COMPLETED for userId: ${identification.userId}", true)

        } catch (e: Exception) {
            SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "CRITICAL ERROR in identifyUnverifiedUserInternal for userId ${identification.userId ?: "null"} - error: ${e.message ?: "Unknown error"}, stackTrace: ${e.stackTraceToString()}", true)
        }
    }


    //Separate method for update
    internal fun updateUser(identification: Identification) {
        // Queues an update task for the identification. Unlike identifyUnverifiedUser, a blank
        // userId is only logged and the task is still queued.
        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "updateUserInternal() ENTRY POINT - userId: ${identification.userId ?: "null"}, organizationId: ${identification.organizationId ?: "null"}, data: ${identification.userTraits?.displayName ?: "null"}", true)

        if(identification.userId.isBlank()){
            SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "updateUserInternal CRITICAL ERROR - userId is BLANK, updateUser WILL FAIL", true)
        }

        // updateUserTask(identification) is evaluated now and its result is handed to the queue.
        // The other methods here pass a lambda that builds their task instead.
        SdkRegistry.taskQueue.enqueueAndProcess(updateUserTask(identification))
    }


    internal fun unregisterDevice(appContext: Context, deviceId: String) {
        SdkRegistry.taskQueue.enqueueAndProcess(unregisterPushNotificationsTask(appContext, deviceId))
    }

    /**
     * Saves the theme to preferences. It returns at once while the SDK state is UNINITIALIZED.
     */
    internal fun setTheme(theme: MisaRixTheme) {
        if (MisaRix.state == SdkState.UNINITIALIZED) {
            SdkLogger.error("Make sure you have called the configuration method before!")
            return
        }

        val preferences = SdkRegistry.preferences
        // The saved "PLUG_THEME" string, defaulting to "system", is converted back to a
        // MisaRixTheme so it can be compared with the requested one. With no preferences object
        // this is null.
        val appTheme = preferences?.let { prefs ->
            prefs.getPreferences().getString("PLUG_THEME", "system")?.toMisaRixTheme(prefs.context)
        }

        // The write is skipped when the saved theme already matches. When preferences are null the
        // comparison is true, but the null check below still skips the write.
        if (theme != appTheme) {
            val misaRixPreferences = SdkRegistry.preferences
            if (misaRixPreferences != null) {
                misaRixPreferences.setTheme(theme)
            }
        }
    }

    /**
     * Writes the expiry to preferences, then reads it back only to log whether the write held.
     */
    internal fun storeExpireTime(expireDate: Int) {
        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "storeExpireTime() starting - input: $expireDate (${expireDate.toLong()}ms timestamp)", true)

        // With null preferences every read yields null and the write is skipped without error. The
        // log then reports "storage successful: false".
        val currentExpiry = SdkRegistry.preferences?.getPreferences()?.getLong(
            "EXPIRE_DATE",
            0L
        )
        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "BEFORE storage - current expiry in preferences: $currentExpiry", true)

        // Save the expire date
        try {
            // The Int is widened to Long before storing, so 3600 is stored as 3600L. The
            // verification below compares it as a Long for the same reason.
            SdkRegistry.preferences?.setExpireDate(expireDate.toLong())

            // Verify it was stored
            val storedExpiry = SdkRegistry.preferences?.getPreferences()?.getLong(
                "EXPIRE_DATE",
                0L
            )
            SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "SUCCESS - stored expiry: $expireDate, verified in preferences: $storedExpiry, storage successful: ${storedExpiry == expireDate.toLong()}", true)

        } catch (e: Exception) {
            SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "FAILED to store expiry: $expireDate, error: ${e.message ?: "Unknown error"}, stackTrace: ${e.stackTraceToString()}", true)
            // The exception is rethrown after logging. In identifyRevUserAndStoreData it reaches
            // the Throwable handler, so that call returns false.
            throw e
        }

        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "storeExpireTime() completed", true)
    }

    /**
     * Same store-and-verify pattern as storeExpireTime, but for the rev user id under
     * "REV_USER_ID".
     */
    internal fun storeRevUserId(userId: String) {
        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "storeRevUserId() starting - input: ${if (userId.isBlank()) "blank" else userId}", true)

        val currentUserId = SdkRegistry.preferences?.getPreferences()?.getString("REV_USER_ID", null)
        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "BEFORE storage - current userId in preferences: ${currentUserId ?: "null"}", true)

        // A blank id is still stored. The warning is the only effect of this check.
        if (userId.isBlank()) {
            SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "CRITICAL WARNING: Storing BLANK userId - this WILL cause identification issues", true)
        }

        // Save the rev user id
        try {
            SdkRegistry.preferences?.setUserId(userId)

            // Verify it was stored
            val storedUserId = SdkRegistry.preferences?.getPreferences()?.getString("REV_USER_ID", null)
            SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "SUCCESS - stored userId: ${if (userId.isBlank()) "blank" else userId}, verified in preferences: ${storedUserId ?: "null"}, storage successful: ${storedUserId == userId}", true)

        } catch (e: Exception) {
            SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "FAILED to store userId: ${if (userId.isBlank()) "blank" else userId}, error: ${e.message ?: "Unknown error"}, stackTrace: ${e.stackTraceToString()}", true)
            // Rethrown so a failed id write makes identifyRevUserAndStoreData return false.
            throw e
        }

        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "storeRevUserId() completed", true)
    }

    /**
     * Calls the identify use case and returns true only when the response succeeds and every
     * storage step completes. It stores the expiry, sets the in-memory token, then optionally
     * stores the user id and marks the SDK initialized. After that it persists the configuration
     * and tells UserExperior the new token. Steps already done are not undone if a later one
     * throws.
     */
    internal suspend fun identifyRevUserAndStoreData(
        requestBody: RevUserIdentityRequestBodyApiModel,
        shouldUpdateState: Boolean,
        shouldStoreData: Boolean
    ): Boolean {
        try {
            // Get the rev user identity
            val identifyRevUserUseCase: IdentifyRevUserUseCase = SdkRegistry.identifyRevUserUseCase
            val response = identifyRevUserUseCase.execute(requestBody)

            // A failed Result is not unwrapped. It is logged and turned into false below without
            // touching stored state.
            return if (response.isSuccess) {
                val model = response.getOrThrow()
                val expireDate = model.expiresIn
                val token = model.token

                SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "API Response Details - userRef: ${requestBody.userRef ?: "null"}, token: ${if (token != null && !token.isBlank()) "received (length: ${token.length})" else "null/blank"}, expiresIn: $expireDate", true)

                val currentToken = SdkRegistry.configurationOrNull?.accessToken
                SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "BEFORE token update - current configuration.accessToken: ${if (currentToken != null && !currentToken.isBlank()) "present (length: ${currentToken.length})" else "null/blank"}", true)

                // Save the expire time
                storeExpireTime(expireDate)

                // Store new user token
                SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "Setting configuration.accessToken - from: ${if (currentToken != null && !currentToken.isBlank()) "present" else "null/blank"} to: ${if (token != null && !token.isBlank()) "present" else "null/blank"}", true)
                // With no active configuration the new token is not kept in memory, and
                // storeConfiguration below receives null.
                SdkRegistry.configurationOrNull?.accessToken = token

                // Verify the token was set
                val newToken = SdkRegistry.configurationOrNull?.accessToken
                SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "AFTER token update - configuration.accessToken: ${if (newToken != null && !newToken.isBlank()) "set successfully" else "null/blank"}", true)

                // Save the rev user id
                if (shouldStoreData) {
                    SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "shouldStoreData=true - storing userId: ${requestBody.userRef ?: "null"}", true)
                    // storeRevUserId rethrows storage failures. If that happens, the state update
                    // and the configuration persist below do not run.
                    storeRevUserId(requestBody.userRef)
                } else {
                    SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "shouldStoreData=false - SKIPPING userId storage for: ${requestBody.userRef ?: "null"}", true)
                }

                // Authentication successful, update state only if requested
                if (shouldUpdateState) {
                    val previousState = MisaRix.state
                    SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "shouldUpdateState=true - updating state from: $previousState to: INITIALIZED for userRef: ${requestBody.userRef ?: "null"}", true)

                    MisaRix.state = SdkState.INITIALIZED
                    // The task dispatcher gets the same INITIALIZED state as the public MisaRix
                    // state.
                    SdkRegistry.taskDispatcher.state = SdkState.INITIALIZED
                    MisaRix.state = SdkState.INITIALIZED

                    val updatedState = MisaRix.state
                    SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "State update SUCCESS - before: $previousState, after: $updatedState, update successful: ${updatedState == SdkState.INITIALIZED}", true)
                } else {
                    SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "shouldUpdateState=false - KEEPING current state: ${MisaRix.state} for userRef: ${requestBody.userRef ?: "null"}", true)
                }

                // Store config with updated token
                SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "Storing configuration with updated accessToken for userRef: ${requestBody.userRef ?: "null"}", true)
                // This saves whatever configuration is active, including the token set above. It
                // receives null when no configuration exists.
                SdkRegistry.preferences?.storeConfiguration(SdkRegistry.configurationOrNull)

                // Update UserExperior with new token
                SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "Updating UserExperior with new token for userRef: ${requestBody.userRef ?: "null"}", true)
                // A UserExperior failure is logged here and does not change the true result,
                // because storage has already finished.
                try {
                    com.userexperior.UserExperior.updateRevUserToken(token)
                    SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "UserExperior.updateRevUserToken SUCCESS for userRef: ${requestBody.userRef ?: "null"}", true)
                } catch (e: Exception) {
                    SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "UserExperior.updateRevUserToken FAILED for userRef: ${requestBody.userRef ?: "null"}, error: ${e.message ?: "Unknown error"}, stackTrace: ${e.stackTraceToString()}", true)
                }

                true
            } else {
                SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "identifyRevUserAndStoreData FAILED - API request unsuccessful for userRef: ${requestBody.userRef ?: "null"}", true)
                false
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so the coroutine still stops. The Throwable handler below
            // would otherwise swallow it as an ordinary failure.
            throw e
        } catch (throwable: Throwable) {
            SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "identifyRevUserAndStoreData EXCEPTION for userRef: ${requestBody.userRef ?: "null"} - throwable: ${throwable.message ?: "Unknown error"}", true)
            // Any other throwable, including rethrows from storeExpireTime or storeRevUserId,
            // becomes false.
            return false
        }
    }

    /**
     * Fetches the current rev user with the configuration's token and stores it in SdkRegistry,
     * UserExperior and preferences. It needs an access token, normally one set by
     * identifyRevUserAndStoreData.
     */
    internal suspend fun updateRevUserData(config: Configuration) {
        val accessToken = config.accessToken
        if (accessToken == null) {
            SdkLogger.error("Missing access token!")
            return
        }

        try {
            val fetchRevUserUseCase: RevUserUseCase = SdkRegistry.revUserUseCase
            val response = fetchRevUserUseCase.fetchRevUserSelf(accessToken)

            // A failed fetch ends the method silently: nothing is logged or stored.
            if (response.isSuccess) {
                val model = response.getOrThrow()
                var revUser = model.revUser
                val associationsMetadata = revUser.associationsMetadata
                // A user with associations gets revOrgId from the current rev org; if that lookup
                // fails, nothing is stored.
                if (associationsMetadata != null && associationsMetadata.total > 0) {
                    // This second request only runs when associationsMetadata reports a total
                    // above zero. For example, a total of 0 skips it and keeps the fetched
                    // revOrgId.
                    val revOrgResponse = SdkRegistry.revOrgSelfGetUseCase.fetchRevOrgSelf(accessToken)
                    if (revOrgResponse.isFailure) {
                        SdkLogger.error("Failed to retrieve current rev-org: ${revOrgResponse.exceptionOrNull()}")
                        return
                    }
                    revUser = revUser.copy(revOrgId = revOrgResponse.getOrThrow().revOrg.id)
                }
                // From here the user is stored in order: registry, then UserExperior, then
                // preferences. UserExperior's last argument is true only when the configured user
                // context is Anonymous.
                SdkRegistry.revUser = revUser

                // Update UserExperior with user data
                revUser?.let { user ->
                    UserExperior.updateRevUserData(
                        user.revOrgId,
                        user.id,
                        SdkRegistry.configurationOrNull?.userContext is UserContext.Anonymous
                    )
                }

                // Save the rev user
                SdkRegistry.preferences?.storeRevUser(revUser)
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not reported as an update error.
            throw e
        } catch (throwable: Throwable) {
            SdkLogger.error("Error updating rev user data: $throwable")
        }
    }
}

/**
 * Starts identification for the user context in the active configuration. Anonymous and Verified
 * contexts go to their own calls, and Identified is queued.
 */
internal fun MisaRix.identifyCurrentUser() {
    try {
        when (val userContext = SdkRegistry.configurationOrNull?.userContext) {
            null ->
                throw IllegalStateException("Configuration is not set!")
            is UserContext.Anonymous ->
                identifyAnonymousUser(userContext.userId)
            is UserContext.Verified ->
                identifyVerifiedUser(userContext.userId, userContext.sessionToken)
            is UserContext.Identified -> {
                // The configuration is checked again when the task runs. If it was cleared in the
                // meantime, identify is not called.
                SdkRegistry.taskQueue.enqueueAndProcess {
                    SdkRegistry.configurationOrNull?.let {
                        SdkRegistry.userIdentifier.identify(
                            userContext
                        )
                    }
                }
            }
            // A null configuration and UserContext.None both throw. The catch below catches these
            // throws, so they never leave this function.
            UserContext.None ->
                throw IllegalStateException("Invalid user context!")
        }
    } catch (throwable: Throwable) {
        // Every failure ends here and is only logged; the message is the same whatever the cause.
        SdkLogger.error("An error occurred while fetching a refresh token! $throwable")
    }
}
