package ai.misarix.sdk

import ai.misarix.sdk.environment.DevelopmentEnvironment
import ai.misarix.sdk.environment.ProductionEnvironment
import ai.misarix.sdk.environment.QaEnvironment
import ai.misarix.sdk.interfaces.AnonymousUserTask
import ai.misarix.sdk.interfaces.MisaRixSdkActions
import ai.misarix.sdk.interfaces.DeviceTokenTask
import ai.misarix.sdk.interfaces.PushNotificationTask
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.interfaces.VerifiedUserTask
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.FeatureConfiguration
import ai.misarix.sdk.model.Identity
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.toApi
import ai.misarix.sdk.utils.PushNotificationUtils
import ai.misarix.sdk.utils.logDebug
import ai.misarix.sdk.utils.logError
import ai.misarix.sdk.utils.logWarning
import android.content.Context
import com.userexperior.UserExperior
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * isConfigured is true in both CONFIGURED and INITIALIZED states. isUserIdentified is true only in
 * INITIALIZED, so a configured SDK with no identified user passes this check but fails that one.
 */
object MisaRix {
    val isConfigured: Boolean
        get() = state == SdkState.CONFIGURED || state == SdkState.INITIALIZED

    /**
     * Public calls may run on any thread, so this is volatile: a write on one thread, such as
     * logout resetting it, is seen by reads on other threads.
     */
    @Volatile
    internal var state: SdkState = SdkState.UNINITIALIZED

    @JvmOverloads
    fun configure(
        context: Context,
        appId: String,
        featureConfiguration: FeatureConfiguration = FeatureConfiguration.default
    ) {
        // Only the application context goes into the coroutine, so an Activity passed by the
        // caller is not held after it is destroyed.
        val applicationContext = context.applicationContext
        // This call returns at once. InitializeSdkAction runs in the background, and configure
        // does not wait for it to finish.
        CoroutineScope(Job() + Dispatchers.Default).launch {
            InitializeSdkAction.execute(applicationContext, appId, featureConfiguration)
        }
    }

    /**
     * Applies a new [FeatureConfiguration].
     *
     * @param context The context.
     * @param featureConfiguration The new feature flags to apply.
     */
    fun updateFeatureConfiguration(context: Context, featureConfiguration: FeatureConfiguration) {
        MisaRixSdkActions.applyFeatureConfiguration(context, featureConfiguration)
    }

    fun setCustomKey(key: String) {
        // Only the exact strings "development" and "qa" pick a non-production environment. Any
        // other key, including empty or differently cased text, selects production.
        SdkRegistry.environment = when (key) {
            "development" -> DevelopmentEnvironment
            "qa" -> QaEnvironment
            else -> ProductionEnvironment
        }
    }

    /**
     * Identifies an unverified user.
     *
     * ### User Identification Flow:
     * 1. **Validation**: Checks that [Identity.userId] is not null or blank
     *    - If validation fails: Logs error and aborts identification
     *    - If validation passes: Continues to step 2
     * 2. **Transformation**: Converts [Identity] to its API model
     * 3. **Dispatch**: Sends the transformed identity to [ai.misarix.sdk.interfaces.MisaRixSdkActions.identifyUnverifiedUser]
     *
     * ### Logging:
     * - Logs method call, input parameters, validation results, and completion status
     * - Uses "MISARIX SDK" tag for debug logs
     * - Null values are logged as "null" for visibility
     *
     * ### Error Handling:
     * - Invalid userId (null or blank): Validation fails, logs error, no identification occurs
     *
     * @param identity The user identity data, including required userId and optional user traits.
     */
    fun identifyUnverifiedUser(identity: Identity) {
        logDebug("MISARIX SDK", "PUBLIC API CALL: identifyUnverifiedUser()")
        logDebug(
            "MISARIX SDK",
            "PUBLIC API INPUT - userId: ${identity.userId ?: "null"}, organizationId: ${identity.organizationId ?: "null"}, accountId: ${identity.accountId ?: "null"}"
        )

        // A userId made only of whitespace counts as blank, so it is rejected here just like null.
        if (identity.userId.isNullOrBlank()) {
            logError("VALIDATION FAILED: userId cannot be null or empty. Please provide a valid userId to identify the user. Identification will be aborted.")
            return
        }

        try {
            MisaRixSdkActions.identifyUnverifiedUser(identity.toApi())
            logDebug("MISARIX SDK", "PUBLIC API identifyUnverifiedUser() COMPLETED for userId: ${identity.userId}")
        } catch (e: Exception) {
            logError("PUBLIC API identifyUnverifiedUser() FAILED - transformation error for userId: ${identity.userId ?: "null"}, error: ${e.message ?: "Unknown error"}, stackTrace: ${e.stackTraceToString()}")
        }
    }

    /**
     * Updates user traits.
     *
     * ### User Update Flow:
     * 1. **Transformation**: Converts [Identity] to its API model
     * 2. **Dispatch**: Sends the transformed identity to [ai.misarix.sdk.interfaces.MisaRixSdkActions.updateUser]
     *
     * ### Logging:
     * - Logs method call, input parameters, and completion status
     * - Tag: "MISARIX SDK"
     * - Null values are logged as "null" for string fields
     *
     * ### Error Handling:
     * - Blank userId: An error is logged and the update still proceeds
     * - Transformation errors are logged and rethrown
     *
     * @param identity The user identity data with updated traits.
     */
    fun updateUser(identity: Identity) {
        logDebug("MISARIX SDK", "PUBLIC API CALL: updateUser() data: ${identity.userInfo?.displayName ?: "null"}")
        logDebug(
            "MISARIX SDK",
            "PUBLIC API INPUT - userId: ${identity.userId ?: "null"}, organizationId: ${identity.organizationId ?: "null"}, data: ${identity.userInfo?.displayName ?: "null"}"
        )

        // This only logs. A blank userId is still converted and sent below.
        if (identity.userId.isNullOrBlank()) {
            logError("CRITICAL ERROR: PUBLIC API updateUser() called with BLANK userId - update WILL FAIL")
        }

        try {
            MisaRixSdkActions.updateUser(identity.toApi())
            logDebug(
                "MISARIX SDK",
                "PUBLIC API updateUser() COMPLETED for userId: ${identity.userId} displayName:  ${identity.userInfo?.displayName}"
            )
        } catch (e: Exception) {
            logError(
                "PUBLIC API updateUser() FAILED - transformation error for userId: ${identity.userId ?: "null"}, data: ${identity.userInfo?.displayName ?: "null"}" +
                    "error: ${e.message ?: "Unknown error"}, stackTrace: ${e.stackTraceToString()}"
            )
            // The exception is rethrown after logging, so callers of updateUser must handle it
            // themselves.
            throw e
        }
    }

    @Deprecated(
        message = "Use identifyUnverifiedUser(identity: Identity) instead",
        replaceWith = ReplaceWith("identifyUnverifiedUser(Identity(userId=userId))"),
        level = DeprecationLevel.WARNING,
    )
    fun identifyAnonymousUser(userId: String) {
        // This goes through the task queue, not MisaRixSdkActions.identifyUnverifiedUser, so it
        // runs whenever the queue processes it.
        SdkRegistry.taskQueue.enqueue(AnonymousUserTask(userId))
    }

    fun registerDeviceToken(context: Context, deviceToken: String, deviceId: String) {
        SdkRegistry.taskQueue.enqueue(
            DeviceTokenTask(
                context,
                deviceId,
                deviceToken,
            ),
        )
    }

    fun unregisterDevice(context: Context, deviceId: String) {
        // This only queues the device id. Session data and user state are left as they are, unlike
        // in logout.
        MisaRixSdkActions.unregisterDevice(context, deviceId)
    }

    fun processPushNotification(context: Context, userInfo: String) {
        SdkRegistry.taskQueue.enqueue(
            PushNotificationTask(
                context,
                userInfo,
            ),
        )
    }

    fun updateTheme(theme: MisaRixTheme) {
        // The theme is saved even when no widget is open, so a widget opened later can still use
        // it.
        MisaRixSdkActions.saveTheme(theme)

        // We still update the active plugWidget if exists
        val plugWidget = SdkRegistry.plugWidget
        // getPlugWidget returns null when no widget is registered. In that case only the saved
        // theme changes.
        if (plugWidget != null) {
            plugWidget.applyTheme(theme)
        }
    }

    fun setInAppLinkHandler(handler: (String) -> Unit) {
        SdkRegistry.setLinkHandler(handler)
    }

    fun setShouldDismissModalsOnOpenLink(value: Boolean) {
        SdkRegistry.setDismissModalsOnOpenLink(value)
    }

    /**
     * @description Creates a new support conversation with an optional prefilled message.
     */
    @JvmOverloads
    fun createSupportConversation(context: Context, prefilledMessage: String? = null) {
        PushNotificationUtils.openSupportScreen(context, SupportScreenPayload.CreateConversation(prefilledMessage))
    }

    fun identifyVerifiedUser(userId: String, sessionToken: String) {
        // The call returns before VerifiedUserTask finishes, so the user may not be identified yet
        // when it returns.
        SdkRegistry.sdkScope.launch {
            VerifiedUserTask(userId, sessionToken, true).execute()
        }
    }

    fun setShouldPreferSystemTheme(shouldPreferSystemTheme: Boolean) {
        if (shouldPreferSystemTheme) {
            MisaRixSdkActions.saveTheme(MisaRixTheme.SYSTEM)
        } else {
            // Passing false selects DEFAULT. It does not restore a custom theme saved earlier with
            // updateTheme.
            MisaRixSdkActions.saveTheme(MisaRixTheme.DEFAULT)
        }
    }

    /**
     * @description Log out a user from MisaRix and clear the associated SDK data.
     */
    fun logout(context: Context, deviceId: String) {
        // Safety check: Ensure SDK is configured before attempting logout
        if (state == SdkState.UNINITIALIZED) {
            // Calling logout a second time also ends here, because the first logout set state to
            // UNINITIALIZED.
            logWarning("Cannot logout: SDK is not configured. Call configure() first.")
            return
        }

        // 1. Queue the device for unregistration
        MisaRixSdkActions.unregisterDevice(context, deviceId)

        // 2. Stop session recording
        // 3. Clear session properties
        UserExperior.stopRecording(true)
        clearSessionProperties()

        // 4. Set state to uninitialized
        state = SdkState.UNINITIALIZED

        // 5. Remove the stored session token
        SdkRegistry.store?.let { store ->
            try {
                // This is wrapped in try so that a failure clearing the token or deleting the key
                // does not stop the preference and registry cleanup that follows.
                store.preferences.clearSessionToken()
                store.tokenCipher.deleteKey("SESSION_TOKEN_KEY")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 6. Clear SDK data from preferences
        SdkRegistry.preferences?.apply {
            clearExpireDate()
            clearRevUserId()
            clearPlugTheme()
            clearConfiguration()
            clearRevUser()
        }

        // 7. Clear SDK state
        SdkRegistry.plugWidgetRef = null
        SdkRegistry.pendingQueue.clear()
        SdkRegistry.setLinkHandler(null)
        SdkRegistry.setDismissModalsOnOpenLink(false)
        SdkRegistry.cache.items.clear()

        // 8. Clear authentication from cached configuration
        SdkRegistry.configurationOrNull?.apply {
            accessToken = null
            userContext = UserContext.None
            MisaRixSdkActions.queueConfiguration(context, this)
        }
    }

    /**
     * @description Check if a user has been identified.
     */
    val isUserIdentified: Boolean
        get() = state == SdkState.INITIALIZED
}
