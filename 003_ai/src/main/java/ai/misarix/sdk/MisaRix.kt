/*
 * Exposes the SDK's public API as a singleton whose calls either act at once or hand work on to
 * other SDK parts. configure starts initialization on a background coroutine. Identity and push
 * calls go through MisaRixInternal or are offered to the shared SdkRegistry.taskQueue. UI calls
 * reach the support widget held in SdkRegistry. The volatile state field decides what is allowed,
 * both here and in the extension functions, and isConfigured and isUserIdentified are derived from
 * it. logout undoes the session in a fixed order: the device is unregistered first, then tokens,
 * preferences, registry fields and the configuration's access token are cleared.
 */
package ai.misarix.sdk

import ai.misarix.sdk.environment.DevEnvironment
import ai.misarix.sdk.environment.ProdEnvironment
import ai.misarix.sdk.environment.QaEnvironment
import ai.misarix.sdk.executors.PushNotificationExecutor
import ai.misarix.sdk.interfaces.AnonymousIdentifyTask
import ai.misarix.sdk.interfaces.MisaRixInternal
import ai.misarix.sdk.interfaces.ProcessPushNotificationTask
import ai.misarix.sdk.interfaces.registerDeviceTokenTask
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.interfaces.VerifiedUserTask
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.FeatureConfiguration
import ai.misarix.sdk.model.Identity
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.toApi
import ai.misarix.sdk.preferences.MisaRixPreferences
import ai.misarix.sdk.store.SdkStorage
import ai.misarix.sdk.utils.SdkLogger

import android.content.Context

import com.userexperior.UserExperior
import com.userexperior.networkmodels.logging.LogLevel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Primary entry point for the MisaRix SDK.
 *
 * SDK lifecycle:
 * 1. **configure** - Initialize SDK with app ID and feature flags
 * 2. **identify** - Authenticate user (anonymous, unverified, or verified)
 * 3. **use** - Access support UI, push notifications, and analytics
 * 4. **logout** - Clear user session and reset SDK state
 */
object MisaRix {

    @Volatile
    internal var state: SdkState = SdkState.UNINITIALIZED

    @JvmOverloads
    fun configure(
        context: Context,
        appId: String,
        featureConfiguration: FeatureConfiguration = FeatureConfiguration.default
    ) {
        // Only the application context is passed on, so the background task, which can outlive
        // this call, holds no Activity.
        val applicationContext = context.applicationContext
        // Runs in a fresh scope with its own Job and returns at once; nothing here waits for the
        // initialization task or reports its outcome, and an exception inside it never reaches the
        // caller.
        CoroutineScope(Job() + Dispatchers.Default).launch {
            SdkInitializationTask(applicationContext, appId, featureConfiguration).execute()
        }
    }

    /**
     * True for both CONFIGURED and INITIALIZED, so an SDK with an identified user also counts as
     * configured.
     */
    fun isConfigured(): Boolean = state == SdkState.CONFIGURED || state == SdkState.INITIALIZED

    /**
     * Only INITIALIZED counts; showSupport checks this before opening any UI.
     */
    fun isUserIdentified(): Boolean = state == SdkState.INITIALIZED

    fun updateFeatureConfiguration(context: Context, featureConfiguration: FeatureConfiguration) {
        MisaRixInternal.updateFeatureConfiguration(context, featureConfiguration)
    }

    fun setCustomKey(key: String) {
        // Exact, case-sensitive match: "qa" and "development" select those environments, and every
        // other key, e.g. "QA" or "prod", selects production.
        val environment = when (key) {
            "qa"            -> QaEnvironment.instance
            "development"   -> DevEnvironment.instance
            else            -> ProdEnvironment.instance
        }
        // Only the registry field is replaced here; nothing already configured is rebuilt by this
        // call.
        SdkRegistry.environment = environment
    }

    // ========================================
    // Identity Management APIs
    // ========================================
    fun identifyUnverifiedUser(identity: Identity) {

        val startMessage = "PUBLIC API CALL: identifyUnverifiedUser()"
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            startMessage,
            doStoreInDB = true
        )

        // Null fields are logged as the literal text "null", so all three values always appear in
        // the input line.
        val userId = identity.userId ?: "null"
        val organizationId = identity.organizationId ?: "null"
        val accountId = identity.accountId ?: "null"
        val inputMessage = "PUBLIC API INPUT - userId: $userId, organizationId: $organizationId, accountId: $accountId"

        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            inputMessage,
            doStoreInDB = true
        )

        // A blank or whitespace-only userId aborts here without calling MisaRixInternal or
        // throwing.
        if (identity.userId.isNullOrBlank()) {
            val error = "VALIDATION FAILED: userId cannot be null or empty. Please provide a valid userId to identify the user. Identification will be aborted."
            SdkLogger.log(
                LogLevel.ERROR,
                "MISARIX SDK",
                error,
                doStoreInDB = true
            )
            return
        }

        // Any exception from toApi() or the internal call is logged with its stack trace and
        // swallowed, so the caller sees no error; updateUser, in contrast, rethrows.
        try {
            MisaRixInternal.identifyUnverifiedUser(identity.toApi())

            val completedMessage = "PUBLIC API identifyUnverifiedUser() COMPLETED for userId: ${identity.userId}"
            SdkLogger.log(
                LogLevel.INFO,
                "MISARIX SDK",
                completedMessage,
                doStoreInDB = true
            )
        } catch (e: Exception) {
            val failMessage = "PUBLIC API identifyUnverifiedUser() FAILED - transformation error for userId: ${identity.userId ?: "null"}, " +
                    "error: ${e.message ?: "Unknown error"}, stackTrace: ${e.stackTraceToString()}"
            SdkLogger.log(
                LogLevel.ERROR,
                "MISARIX SDK",
                failMessage,
                doStoreInDB = true
            )
            return
        }
    }

    fun updateUser(identity: Identity) {

        // displayName is read through the nullable userInfo and logged as "null" when either one
        // is missing.
        val displayName = identity.userInfo?.displayName ?: "null"
        val startMessage = "PUBLIC API CALL: updateUser() data: $displayName"
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            startMessage,
            doStoreInDB = true
        )

        val userId = identity.userId ?: "null"
        val organizationId = identity.organizationId ?: "null"
        val inputMessage = "PUBLIC API INPUT - userId: $userId, organizationId: $organizationId, data: $displayName"
        SdkLogger.log(
            LogLevel.INFO,
            "MISARIX SDK",
            inputMessage,
            doStoreInDB = true
        )

        // Unlike identifyUnverifiedUser, a blank userId is only logged here; the update still goes
        // on to the internal call below.
        if (identity.userId.isNullOrBlank()) {
            SdkLogger.log(
                LogLevel.ERROR,
                "MISARIX SDK",
                "CRITICAL ERROR: PUBLIC API updateUser() called with BLANK userId - update WILL FAIL",
                doStoreInDB = true
            )
        }

        // Failures are logged and then rethrown, so callers of updateUser do see the exception.
        try {
            MisaRixInternal.updateUser(identity.toApi())

            val completedMessage = "PUBLIC API updateUser() COMPLETED for userId: ${identity.userId} displayName:  ${identity.userInfo?.displayName}"
            SdkLogger.log(
                LogLevel.INFO,
                "MISARIX SDK",
                completedMessage,
                doStoreInDB = true
            )
        } catch (e: Exception) {
            val failMessage = "PUBLIC API updateUser() FAILED - transformation error for userId: ${identity.userId ?: "null"}, " +
                    "data: ${identity.userInfo?.displayName ?: "null"}" +
                    "error: ${e.message ?: "Unknown error"}, stackTrace: ${e.stackTraceToString()}"
            SdkLogger.log(
                LogLevel.ERROR,
                "MISARIX SDK",
                failMessage,
                doStoreInDB = true
            )
            throw e
        }
    }

    @Deprecated(
        message = "Use identifyUnverifiedUser(identity: Identity) instead",
        replaceWith = ReplaceWith("identifyUnverifiedUser(Identity(userId=userId))")
    )
    fun identifyAnonymousUser(userId: String) {
        val queue = SdkRegistry.taskQueue
        // Each queue-based call offers its work and drains inside synchronized(queue), so one
        // caller's offer and drain cannot interleave with another caller locking the same queue.
        synchronized(queue) {
            queue.offer { AnonymousIdentifyTask(userId).execute() }
            queue.drain()
        }
    }

    fun registerDeviceToken(context: Context, deviceToken: String, deviceId: String) {
        val queue = SdkRegistry.taskQueue
        synchronized(queue) {
            // registerDeviceTokenTask receives deviceId before deviceToken, the reverse of this
            // method's own parameter order.
            queue.offer(registerDeviceTokenTask(context, deviceId, deviceToken))
            queue.drain()
        }
    }

    fun unregisterDevice(context: Context, deviceId: String) {
        // Calls MisaRixInternal directly instead of going through the task queue that
        // registerDeviceToken uses.
        MisaRixInternal.unregisterDevice(context, deviceId)
    }

    fun processPushNotification(context: Context, userInfo: String) {
        val queue = SdkRegistry.taskQueue
        synchronized(queue) {
            queue.offer { ProcessPushNotificationTask(context, userInfo).execute() }
            queue.drain()
        }
    }

    fun updateTheme(theme: MisaRixTheme) {
        MisaRixInternal.setTheme(theme)
        // The stored theme is set first; a live widget, if one is still held, is then switched at
        // once, and with no widget only the stored setting changes.
        SdkRegistry.plugWidgetRef?.get()?.toggleTheme(theme)
    }

    // ========================================
    // Event Handling APIs
    // ========================================
    fun setInAppLinkHandler(handler: (String) -> Unit) {
        // Replaces any earlier handler; logout resets it to null.
        SdkRegistry.inAppLinkHandler = handler
    }

    fun setShouldDismissModalsOnOpenLink(value: Boolean) {
        SdkRegistry.shouldDismissModalsOnOpenLink = value
    }

    // ========================================
    // Support Screen Navigation APIs
    // ========================================
    @JvmOverloads
    fun createSupportConversation(context: Context, prefilledMessage: String? = null) {
        val screen = SupportScreenPayload.CreateConversation(prefilledMessage)
        val widget = SdkRegistry.plugWidgetRef?.get()
        // With no open widget, the payload is parked in pendingQueue and support is opened; if
        // showSupport refuses because no user is identified, the payload stays in pendingQueue,
        // which logout clears.
        if (widget == null) {
            SdkRegistry.pendingQueue.offer(screen)
            showSupport(context)
        } else {
            // When a widget is already held, the conversation opens in it directly with the
            // prefilled message and nothing is queued.
            when (screen) {
                is SupportScreenPayload.CreateConversation -> widget.openCreateConversation(screen.prefilledMessage)
                else -> widget.openScreen(screen)
            }
        }
    }

    // ========================================
    // State Management APIs
    // ========================================
    fun identifyVerifiedUser(userId: String, sessionToken: String) {
        // Fire-and-forget: returns before verification finishes and reports no result. Runs on the
        // SDK task loop, like the other identifications, so it never shares the task queue with them.
        SdkRegistry.taskQueue.enqueueAndProcess { VerifiedUserTask(userId, sessionToken).execute() }
    }

    fun logout(context: Context, deviceId: String) {
        // Only UNINITIALIZED is rejected, so logout also runs when the SDK is configured but no
        // user was identified.
        if (state == SdkState.UNINITIALIZED) {
            SdkLogger.error("Cannot logout: SDK is not configured. Call configure() first.")
            return
        }

        // Unregister the device first, now: it reads the access token that is cleared below
        PushNotificationExecutor.unregisterDeviceToken(context, deviceId)

        // Recording is stopped and session properties are cleared before state is reset.
        UserExperior.stopRecording(true)
        clearSessionProperties()

        // Clear State
        state = SdkState.UNINITIALIZED

        // Clear encrypted storage
        val eStorage: SdkStorage? = SdkRegistry.secureStore
        // Token and keystore clearing share one try, so if the cast or clearSessionToken throws,
        // the key entry is not deleted; any failure is only printed and logout continues.
        if (eStorage != null) {
            try {
                (eStorage.preferences as MisaRixPreferences).clearSessionToken()
                // Alias of the keystore entry that is removed together with the session token.
                val keyAlias = "SESSION_TOKEN_KEY"
                eStorage.secretStore.keyStore.deleteEntry(keyAlias)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Clear preference storage
        val misaRixPrefs = SdkRegistry.preferencesOrNull
        // When no preferences object exists, this clearing is skipped without error.
        if (misaRixPrefs != null) {
            misaRixPrefs.clearExpireDate()
            misaRixPrefs.clearUserId()
            misaRixPrefs.clearTheme()
            misaRixPrefs.clearConfiguration()
            misaRixPrefs.clearRevUser()
        }

        // Clear SDK registry state for clean logout
        SdkRegistry.plugWidgetRef = null
        // Dropping queued screens means a conversation requested before logout is not opened for
        // the next user.
        SdkRegistry.pendingQueue.clear()
        SdkRegistry.inAppLinkHandler = null
        SdkRegistry.shouldDismissModalsOnOpenLink = false

        // Clear task queues
        SdkRegistry.taskRegistry.clear()

        // Reset configuration
        val config: Configuration? = SdkRegistry.configurationOrNull
        // The configuration object is kept but its token and user context are reset and then
        // reapplied through MisaRixInternal; with accessToken now null, trackEvent refuses to
        // send.
        if (config != null) {
            config.accessToken = null
            config.userContext = UserContext.None
            MisaRixInternal.applyConfiguration(context, config)
        }
    }

    fun setShouldPreferSystemTheme(shouldPreferSystemTheme: Boolean) {
        // true selects SYSTEM and false selects DEFAULT, so turning the preference off replaces
        // any custom theme set earlier with DEFAULT.
        if (shouldPreferSystemTheme) {
            updateTheme(MisaRixTheme.SYSTEM)
        } else {
            updateTheme(MisaRixTheme.DEFAULT)
        }
    }
}
