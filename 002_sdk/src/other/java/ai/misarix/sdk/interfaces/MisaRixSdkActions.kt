/*
 * Ties the SDK's public and internal entry points to shared state in SdkRegistry and
 * MisaRix.state. Configuration and device-id tasks go onto the lazily obtained task queue
 * executor, and identification, update and refresh tasks go onto the identification executor. The
 * identity flow calls the identify use case, then writes the result in a fixed order: expiry, then
 * access token, then optionally the rev user id and the INITIALIZED state, then the persisted
 * configuration, then the UserExperior token. Rev user data, themes and widget filters are
 * mirrored both in SdkRegistry fields and in SdkPreferences. Pending support screen payloads are
 * forwarded to the plugged widget only once one exists.
 */
package ai.misarix.sdk.interfaces

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.FeatureConfiguration
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.SupportWidgetTheme
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.getScreenDescription
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.model.toJsonString
import ai.misarix.sdk.preferences.SdkPreferences
import ai.misarix.sdk.utils.Logger
import android.content.Context
import com.userexperior.UserExperior
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val TAG = "MISARIX SDK"

/**
 * Wraps the configuration in a ConfigurationTask and hands it to the shared task queue executor
 * instead of applying it directly.
 */
internal fun queueConfiguration(context: Context, configuration: Configuration) {
    val queue = SdkRegistry.taskQueueExecutorLazy
    val task = ConfigurationTask(context, configuration)
    // Locks on the queue object, as unregisterDevice does, so one caller's offer and processQueue
    // run without the other's offer or processQueue running in between.
    synchronized(queue) {
        queue.tasks.offer(task)
        queue.processQueue()
    }
}

/**
 * Merges the new feature flags into the stored configuration. Frame capture, widget theme and chat
 * streaming are always replaced, even by null. Search filters are replaced only when the new value
 * is non-null: with stored filters F and incoming null, F stays and is also pushed to a widget
 * that is already plugged.
 */
internal fun applyFeatureConfiguration(context: Context, featureConfiguration: FeatureConfiguration) {
    // Update the stored feature configuration
    val existingConfig = SdkRegistry.configuration.featureConfiguration
    SdkRegistry.configuration.featureConfiguration = existingConfig.copy(
        enableFrameCapture = featureConfiguration.enableFrameCapture,
        supportWidgetTheme = featureConfiguration.supportWidgetTheme,
        enableSupportChatStreaming = featureConfiguration.enableSupportChatStreaming,
        supportWidgetArticleSearchFilters = featureConfiguration.supportWidgetArticleSearchFilters
            ?: existingConfig.supportWidgetArticleSearchFilters
    )

    // If a widget is already plugged, apply the stored filters to it
    SdkRegistry.plugWidget
        ?.articleSearchFilters = SdkRegistry.configuration.featureConfiguration.supportWidgetArticleSearchFilters

    // With a null theme the configuration's supportWidgetTheme was still set to null above, but
    // setSupportWidgetTheme is skipped, so SdkRegistry.widgetTheme and the stored preference theme
    // stay as they were.
    val theme = featureConfiguration.supportWidgetTheme
    if (theme != null) {
        setSupportWidgetTheme(
            theme.prefersSystemTheme,
            theme.primaryTextColor,
            theme.accentColor,
            theme.spacing
        )
    }

    // Apply frame capture configuration to UserExperior SDK
    Logger.debug(TAG, "Applying frame capture setting: ${featureConfiguration.enableFrameCapture}")
    // The frame capture flag reaches UserExperior here, after the stored configuration has been
    // updated.
    UserExperior.setFrameCaptureEnabled(context, featureConfiguration.enableFrameCapture)

    Logger.debug(TAG, "Frame capture configuration updated and applied successfully")
}

/**
 * A null or blank userId is logged and returns before anything is enqueued. Otherwise the
 * identification is wrapped in an IdentifyUnverifiedUserTask, and the work runs later on the
 * identification executor.
 */
internal fun identifyUnverifiedUser(identification: Identification) {
    Logger.debug(TAG, "identifyUnverifiedUserInternal() ENTRY POINT - userId: ${identification.userId ?: "null"}, organizationId: ${identification.organizationId ?: "null"}, accountId: ${identification.accountId ?: "null"}")
    
    // Validate userId first
    if (identification.userId.isNullOrBlank()) {
        Logger.error("identifyUnverifiedUserInternal received BLANK userId - aborting identification")
        return
    }
    
    // Exceptions from obtaining the executor or from enqueueing are logged with their stack trace
    // and swallowed, so the caller gets no signal of failure.
    try {
        Logger.debug(TAG, "Task execution starting - calling identificationExecutor.identify()")
        SdkRegistry.getIdentificationExecutor().enqueue(
            IdentifyUnverifiedUserTask(
                identification
            )
        )
        Logger.debug(TAG, "identifyUnverifiedUserInternal ENQUEUE COMPLETED for userId: ${identification.userId}")
        
    } catch (t: Exception) {
        val stackTrace = t.stackTraceToString()
        Logger.error("CRITICAL ERROR in identifyUnverifiedUserInternal for userId ${identification.userId} - error: ${t.message ?: "Unknown error"}, stackTrace: $stackTrace")
    }
}

/**
 * Restores identity from the stored userContext. Anonymous re-runs anonymous identification with
 * its userId, Identified enqueues a RefreshUserTask, and Verified re-runs verified identification
 * with its userId and session token. None and a missing configuration throw IllegalStateException,
 * which the catch below turns into a warning, so nothing propagates to the caller.
 */
fun MisaRix.restoreUserIdentity() {
    try {
        val userContext = SdkRegistry.configurationOrNull?.userContext
        if (userContext is UserContext.Anonymous) {
            identifyAnonymousUser(userContext.userId)
        } else if (userContext is UserContext.Identified) {
            SdkRegistry.getIdentificationExecutor().enqueue(RefreshUserTask(userContext))
        } else if (userContext == UserContext.None) throw IllegalStateException("Invalid user context!")
        else if (userContext is UserContext.Verified) {
            identifyVerifiedUser(
                userContext.userId,
                userContext.sessionToken
            )
        } else if (userContext == null) throw IllegalStateException("Configuration is not set!")
    } catch (throwable: Throwable) {
        Logger.warn("An error occurred while fetching a refresh token! $throwable")
    }
}

/**
 * Internal function to handle the actual API call and token storage.
 */
internal suspend fun identifyRevUserAndStoreData(
    requestBody: RevUserIdentityRequestBodyApiModel,
    shouldUpdateState: Boolean,
    shouldStoreRevUserId: Boolean
): Boolean {
    // The "null" fallback is used only in log text; storeRevUserId below receives
    // requestBody.userRef itself.
    val userId = requestBody.userRef ?: "null"
    
    try {
        // The use case returns a Result. A failed Result logs an error and falls through to return
        // false, and any throwable raised here or further down in the success branch is caught at
        // the bottom and also yields false.
        val response = SdkRegistry.identifyRevUserUseCase.identify(requestBody)
        
        if (response.isSuccess) {
            val identificationResponseBody = response.getOrThrow()
            val expiresIn = identificationResponseBody.expiresIn
            val token = identificationResponseBody.token
            
            val tokenInfo = if (token != null && token.isNotBlank()) "received (length: ${token.length})" else "null/blank"
            Logger.debug(TAG, "API Response Details - userRef: $userId, token: $tokenInfo, expiresIn: $expiresIn")
            
            // Log current configuration state before update with simplified values
            val currentToken = SdkRegistry.configurationOrNull?.accessToken
            val configStatus = if (currentToken != null && currentToken.isNotBlank()) "present (length: ${currentToken.length})" else "null/blank"
            Logger.debug(TAG, "BEFORE token update - current configuration.accessToken: $configStatus")
            
            // Expiry is stored before the token. storeExpireTime rethrows on failure, so in that
            // case the configuration's access token is left unchanged and the function returns
            // false.
            storeExpireTime(expiresIn)

            val fromStatus = if (currentToken != null && currentToken.isNotBlank()) "present" else "null/blank"
            val toStatus = if (token != null && token.isNotBlank()) "present" else "null/blank"
            Logger.debug(TAG, "Setting configuration.accessToken - from: $fromStatus to: $toStatus")

            // The token is written even when null or blank. If no configuration exists the
            // assignment is skipped, yet the flow continues and can still return true.
            SdkRegistry.configurationOrNull?.accessToken = token
            
            // Log configuration after update with simplified values
            val updatedConfiguration = SdkRegistry.configurationOrNull
            val updatedStatus = if (updatedConfiguration?.accessToken != null && updatedConfiguration.accessToken!!.isNotBlank()) "set successfully" else "null/blank"
            Logger.debug(TAG, "AFTER token update - configuration.accessToken: $updatedStatus")
            
            // storeRevUserId rethrows storage errors. At that point the token is already in the
            // in-memory configuration, but the state update and persistence below are skipped and
            // false is returned.
            if (shouldStoreRevUserId) {
                Logger.debug(TAG, "shouldStoreData=true - storing userId: $userId")
                storeRevUserId(requestBody.userRef)
            } else {
                Logger.debug(TAG, "shouldStoreData=false - SKIPPING userId storage for: $userId")
            }

            if (shouldUpdateState) {
                val previousState = MisaRix.state
                Logger.debug(TAG, "shouldUpdateState=true - updating state from: $previousState to: INITIALIZED for userRef: $userId")
                
                // Both MisaRix.state and the task queue manager are moved to INITIALIZED so they
                // agree.
                MisaRix.state = SdkState.INITIALIZED
                // The task queue manager holds its own state, so it must be set as well as
                // MisaRix.state.
                SdkRegistry.taskQueueManager.setState(SdkState.INITIALIZED)
                
                val newState = MisaRix.state
                Logger.debug(TAG, "State update SUCCESS - before: $previousState, after: $newState, update successful: ${newState == SdkState.INITIALIZED}")
            } else {
                Logger.debug(TAG, "shouldUpdateState=false - KEEPING current state: ${MisaRix.state} for userRef: $userId")
            }
            
            // Store configuration after all token updates are complete
            Logger.debug(TAG, "Storing configuration with updated accessToken for userRef: $userId")
            // Persists the whole configuration, including the new token, only after the state
            // change. With no preferences nothing is written.
            SdkRegistry.preferences?.storeConfiguration(SdkRegistry.configurationOrNull)
            
            // Update UserExperior session with new REV user token
            Logger.debug(TAG, "Updating UserExperior with new token for userRef: $userId")
            // A UserExperior failure is only logged; the identification still counts as successful
            // and true is returned.
            try {
                UserExperior.updateRevUserToken(token)
                Logger.debug(TAG, "UserExperior.updateRevUserToken SUCCESS for userRef: $userId")
            } catch (t: Exception) {
                val stackTrace = t.stackTraceToString()
                Logger.error("UserExperior.updateRevUserToken FAILED for userRef: $userId, error: ${t.message ?: "Unknown error"}, stackTrace: $stackTrace")
            }
            
            return true
        } else {
            Logger.error("identifyRevUserAndStoreData FAILED - API request unsuccessful for userRef: $userId")
        }
    } catch (t: Throwable) {
        Logger.error("identifyRevUserAndStoreData EXCEPTION for userRef: $userId - throwable: ${t.message ?: "Unknown error"}")
    }
    // Reached on an unsuccessful Result or on any caught throwable.
    return false
}

/**
 * Identifies the rev user and stores the returned data, including the user id.
 */
suspend fun identifyRevUserStoringData(requestBody: RevUserIdentityRequestBodyApiModel, shouldUpdateState: Boolean): Boolean {
    // Public wrapper that always stores the rev user id; only the state update is left to the
    // caller.
    return identifyRevUserAndStoreData(requestBody, shouldUpdateState, shouldStoreRevUserId = true)
}

/**
 * Enqueues the user update on the identification executor.
 */
internal fun updateUser(identification: Identification) {
    // Enqueues an UpdateUserTask on the identification executor for the given identification.
    Logger.debug(TAG, "updateUserInternal() ENTRY POINT - userId: ${identification.userId ?: "null"}, organizationId: ${identification.organizationId ?: "null"}, data: ${identification.userTraits?.displayName ?: "null"}" )
    
    // Validate userId
    if (identification.userId.isNullOrBlank()) {
        Logger.error("updateUserInternal CRITICAL ERROR - userId is BLANK, updateUser WILL FAIL")
    }
    
    SdkRegistry.getIdentificationExecutor().enqueue(UpdateUserTask(identification))
}

/**
 * Refreshes the cached rev user with the configuration's access token and does nothing without
 * one. If the user has no associations metadata or a total of 0 or less, it is stored as fetched.
 * With a total such as 2, the current rev org is fetched as well and its id is copied into
 * revOrgId before storing. A failed first fetch is ignored silently, a failed org fetch is logged,
 * and both leave the registry and preferences untouched.
 */
suspend fun updateRevUserData(configuration: Configuration) {
    val accessToken = configuration.accessToken
    if (accessToken == null) {
        Logger.warn("Missing access token!")
        return
    }
    try {
        val response = SdkRegistry.revUserUseCase.fetchRevUserSelf(accessToken)
        if (response.isSuccess) {
            val revUser = response.getOrThrow().revUser
            val associationsMetadata = revUser.associationsMetadata
            if (associationsMetadata == null || associationsMetadata.total <= 0) {
                SdkRegistry.revUser = revUser
                SdkRegistry.preferences?.storeRevUser(revUser)
            } else {
                val revOrgResponse =
                    SdkRegistry.revOrgSelfGetUseCase
                        .fetchRevOrgSelf(accessToken)
                if (revOrgResponse.isSuccess) {
                    val revUser = revUser.copy(
                        revOrgId = revOrgResponse.getOrThrow().revOrg.id
                    )
                    SdkRegistry.revUser = revUser
                    SdkRegistry.preferences?.storeRevUser(revUser)
                } else {
                    Logger.warn("Failed to retrieve current rev-org: ${revOrgResponse.exceptionOrNull()}")
                }
            }
        }
    } catch (throwable: Throwable) {
        Logger.warn("Error updating rev user data: $throwable")
    }
}

/**
 * Queues a task that applies the given device ID.
 *
 * @param deviceId The unique identifier for the device.
 */
fun unregisterDevice(appContext: Context, deviceId: String) {
    // Wraps the device id in a DeviceIdTask and offers it under the same queue lock as
    // queueConfiguration.
    val queue = SdkRegistry.taskQueueExecutorLazy
    val task = DeviceIdTask(appContext, deviceId)
    synchronized(queue) {
        queue.tasks.offer(task)
        queue.processQueue()
    }
}

/**
 * Consumes the pending tasks and opens the widget.
 */
fun drainSupportScreenPayloads() {
    // Without a plugged widget the pending queue is left as it is, so the payloads can be drained
    // later. With a widget, every queued payload is consumed in order.
    SdkRegistry.plugWidget?.let { plugWidget ->
        while (SdkRegistry.pendingQueue.isNotEmpty()) {
            // poll can still return null if another consumer emptied the queue after the
            // isNotEmpty check; the loop stops then.
            val entry: SupportScreenPayload = SdkRegistry.pendingQueue.poll() ?: break

            // Conversation creation goes through the widget's own call rather than an openWidget
            // message.
            if (entry is SupportScreenPayload.CreateConversation) {
                plugWidget.createConversation(entry)
                continue
            }

            // Home sends only the type, for example {"type":"openWidget"}. Other screens add
            // activePage from the screen description and activePageOptions as the payload's JSON
            // string.
            val json = buildJsonObject {
                put("type", "openWidget")
                if (entry !is SupportScreenPayload.Home) {
                    put("activePage", entry.getScreenDescription())
                    put("activePageOptions", entry.toJsonString())
                }
            }
            plugWidget.sendMessage(
                json.toString()
            )
        }
    }
}

/**
 * Sets the [MisaRixTheme] of the widget. Saves the theme set by the user in [SdkPreferences]
 * when it differs from the stored one.
 */
fun saveTheme(theme: MisaRixTheme) {
    // Before configuration the theme is not saved at all, only warned about.
    if (MisaRix.state == SdkState.UNINITIALIZED) {
        Logger.warn("Make sure you have called the configuration method before!")
        return
    }
    val storedTheme = SdkRegistry.preferences?.plugTheme
    // Uses reference identity, so the write is skipped only when the stored value is the very same
    // object. Without preferences nothing is written.
    if (theme === storedTheme) return
    SdkRegistry.preferences?.plugTheme = theme
}

/**
 * Stores the token expiry in the preferences and verifies the stored value.
 */
internal fun storeExpireTime(expiresIn: Int) {
    // The value is only widened to Long and stored unchanged; no offset from the current time is
    // added.
    val expiryTime = expiresIn.toLong()
    Logger.debug(TAG, "storeExpireTime() starting - input: $expiresIn (${expiryTime}ms timestamp)")
    Logger.debug(TAG, "BEFORE storage - current expiry in preferences: ${SdkRegistry.preferences?.getExpiryTime()}")
    try {
        // Reads the value back after saving. A mismatch only shows in the debug log, while an
        // exception is logged and rethrown to the caller.
        SdkRegistry.preferences?.saveExpiryTime(expiryTime)
        val storedExpiry = SdkRegistry.preferences?.getExpiryTime()
        Logger.debug(TAG, "SUCCESS - stored expiry: $expiresIn, verified in preferences: $storedExpiry, storage successful: ${storedExpiry == expiryTime}")
    } catch (t: Exception) {
        Logger.error("FAILED to store expiry: $expiresIn, error: ${t.message ?: "Unknown error"}, stackTrace: ${t.stackTraceToString()}")
        throw t
    }
    Logger.debug(TAG, "storeExpireTime() completed")
}

/**
 * Stores the rev user id in the preferences and verifies the stored value.
 */
internal fun storeRevUserId(userId: String) {
    // A blank id is reported but still saved. As with the expiry, a storage exception is logged
    // and rethrown, and a read-back mismatch is only logged.
    Logger.debug(TAG, "storeRevUserId() starting - input: ${userId.ifBlank { "blank" }}")
    val currentUserId = SdkRegistry.preferences?.getRevUserId()
    Logger.debug(TAG, "BEFORE storage - current userId in preferences: ${currentUserId ?: "null"}")
    if (userId.isBlank()) {
        Logger.error("CRITICAL WARNING: Storing BLANK userId - this WILL cause identification issues")
    }
    try {
        SdkRegistry.preferences?.saveRevUserId(userId)
        val storedUserId = SdkRegistry.preferences?.getRevUserId()
        Logger.debug(TAG, "SUCCESS - stored userId: ${userId.ifBlank { "blank" }}, verified in preferences: ${storedUserId ?: "null"}, storage successful: ${storedUserId == userId}")
    } catch (t: Exception) {
        Logger.error("FAILED to store userId: ${userId.ifBlank { "blank" }}, error: ${t.message ?: "Unknown error"}, stackTrace: ${t.stackTraceToString()}")
        throw t
    }
    Logger.debug(TAG, "storeRevUserId() completed")
}

/**
 * Processes the supportWidgetTheme user input and stores the built SupportWidgetTheme class
 * to the SdkRegistry.
 *
 * @param prefersSystemTheme If set to true it changes the theme of the widget to match
 * the theme of the device
 * @param primaryTextColor Hex color value of the primary text in the widget
 * @param accentColor Hex color value of accented text/background used in the widget
 * @param spacing Custom spacing that can be applied to the margin/padding used in the widget
 */
internal fun setSupportWidgetTheme(
    prefersSystemTheme: Boolean?,
    primaryTextColor: String?,
    accentColor: String?,
    spacing: Map<String, Any>?
) {
    // A null prefersSystemTheme becomes false, and an empty spacing map becomes null, so an
    // emptyMap() and null are treated the same.
    val theme = SupportWidgetTheme(
        prefersSystemTheme = prefersSystemTheme ?: false,
        primaryTextColor = primaryTextColor,
        accentColor = accentColor,
        spacing = if (spacing != null && spacing.isNotEmpty()) spacing else null
    )

    // Both null and false map to MisaRixTheme.DEFAULT.
    if (prefersSystemTheme == true) saveTheme(
        MisaRixTheme.SYSTEM
    )
    else saveTheme(
        MisaRixTheme.DEFAULT
    )

    // Assigned even when saveTheme returned early because the SDK was uninitialized, so the
    // registry theme and the stored preference theme can then differ.
    SdkRegistry.widgetTheme = theme
}
