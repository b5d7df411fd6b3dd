/*
 * Top-level functions that route SDK calls into the shared InternalSDK state and its executors.
 * Configure, identify, update, recording and push calls are wrapped in
 * coroutineProcessor.enqueueAndProcess, so each runs as a queued job rather than on the caller's
 * thread. Identification ends in identifyRevUserAndStoreData, which stores the token and expiry
 * and can switch MisaRix.state and queueProcessor to INITIALIZED. Theme storage and event tracking
 * act at once but do nothing while the state is UNINITIALIZED, and navigations wait in
 * navigationQueue until a plugWidget exists. logoutInternal clears this state and queues a fresh
 * configuration.
 */
package ai.misarix.sdk.interfaces

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.clearSessionProperties
import ai.misarix.sdk.environment.Environment
import ai.misarix.sdk.InternalSDK
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.Identification
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.revuser.RevUserApiModel
import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.stopRecording
import ai.misarix.sdk.utils.handleSupportScreenNavigation

import android.content.Context
import android.util.Log

import com.userexperior.UserExperior

import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.launch

fun configure(context: Context, configuration: Configuration) {
    InternalSDK.coroutineProcessor.enqueueAndProcess {
        InternalSDK.configurationExecutor.configure(context, configuration)
    }
}

fun identifyUnverifiedUserInternal(identification: Identification) {
    InternalSDK.coroutineProcessor.enqueueAndProcess {
        InternalSDK.identificationExecutor.identify(
            UserContext.Identified(identification)
        )
    }
}

fun MisaRix.setKey(key: String) {
    // Only the exact strings "qa" and "development" select a non-production environment; any other
    // key, including "QA" or an empty string, falls through to Production.
    val environment = when (key) {
        "qa" -> Environment.QA
        "development" -> Environment.Development
        else -> Environment.Production
    }
    InternalSDK.environment = environment
}

fun MisaRix.refreshToken(){
    try {
        // Re-runs identification for whichever user context the configuration holds. Anonymous and
        // Verified contexts go back through the matching identify calls, while Identified is
        // queued directly. None throws here, and that exception is caught below, so the caller
        // never sees it.
        when (val userContext = InternalSDK.configuration.userContext) {
            is UserContext.Anonymous -> {
                // Access the String from the sealed class instance
                identifyAnonymousUser(userContext.userId)
            }
            is UserContext.Verified ->
                identifyVerifiedUser(userContext.userId, userContext.sessionToken)
            is UserContext.Identified -> {
                InternalSDK.coroutineProcessor.enqueueAndProcess {
                    InternalSDK.identificationExecutor.identify(userContext)
                }
            }
            is UserContext.None -> {
                throw IllegalStateException("Invalid user context!")
            }
        }
    } catch (t: Throwable) {
        Log.e("MISARIX SDK", "An error occurred while fetching a refresh token! $t")
    }
}

/**
 * The default is evaluated on each call, so calling without an argument creates a new anonymous
 * identity every time.
 */
fun identifyAnonymousUserInternal(userId: String = UUID.randomUUID().toString()) {
    InternalSDK.coroutineProcessor.enqueueAndProcess {
        InternalSDK.identificationExecutor.identify(UserContext.Anonymous(userId))
    }
}

fun identifyVerifiedUserInternal(
    userId: String,
    sessionToken: String,
    saveSessionToken: Boolean,
) {
    // Runs through coroutineProcessor, so it is ordered behind the configuration already queued there.
    InternalSDK.coroutineProcessor.enqueueAndProcess {
        InternalSDK.identificationExecutor.identify(
            UserContext.Verified(
                userId,
                sessionToken,
                saveSessionToken
            )
        )
    }
}

fun logoutInternal(context: Context, deviceId: String) {
    // Unregistering is only queued, so it may run after the lines below have already cleared
    // tokens and preferences.
    unregisterDeviceInternal(context, deviceId)
    MisaRix.state = State.UNINITIALIZED
    InternalSDK.sessionTokenStore?.deleteToken()
    InternalSDK.preferences.apply {
        removeExpireDate()
        removeRevUserId()
        removeTheme()
    }
    InternalSDK.plugWidget = null
    InternalSDK.navigationQueue.clear()
    InternalSDK.inAppLinkHandler = null
    InternalSDK.shouldDismissModalsOnOpenLink = false
    MisaRix.clearSessionProperties()
    MisaRix.stopRecording()
    // Re-queues configuration with the same configuration object, so the SDK comes back up without
    // an identified user.
    configure(context, InternalSDK.configuration)
}


internal suspend fun identifyRevUserAndStoreData(
    payload: RevUserIdentityRequestBodyApiModel,
    shouldUpdateState: Boolean,
    shouldStoreData: Boolean = true
) {
    try {
        val result = InternalSDK.identifyRevUserUseCase.execute(payload)

        // On a failed result nothing is stored and the state is left unchanged.
        if (!result.isSuccess) {
            Log.e("MISARIX SDK", "User identification failed")
            return
        }

        val res = result.getOrThrow()

        storeExpireTime(res.expiresIn)
        val token = res.token
        // The token is stored before the state switch, so once INITIALIZED is set an access token
        // is already present.
        InternalSDK.configuration.accessToken = token

        if (shouldStoreData) {
            storeRevUserId(payload.userRef)
        }

        // MisaRix.state and queueProcessor are switched to INITIALIZED together, and only when the
        // caller asks for it.
        if (shouldUpdateState) {
            MisaRix.state = State.INITIALIZED
            InternalSDK.queueProcessor.updateState(State.INITIALIZED)
        }
        UserExperior.updateRevUserToken(token)
    } catch (error: Throwable) {
        // Exceptions, including any from getOrThrow, are logged and swallowed, so callers cannot
        // tell a failure from a success.
        Log.e("MISARIX SDK", "Token exception $error")
    }
}

fun updateUserInternal(identification: Identification) {
    InternalSDK.coroutineProcessor.enqueueAndProcess {
        InternalSDK.updateUserExecutor.updateUser(identification)
    }
}

fun startRecordingInternal(context: Context) {
    InternalSDK.coroutineProcessor.enqueueAndProcess {
        InternalSDK.recordingExecutor.startRecording(context)
    }
}

internal suspend fun updateRevUserDataInternal(configuration: Configuration) {
    // Without an access token no request is made and InternalSDK.revUser keeps its previous value.
    val token = configuration.accessToken ?: run {
        Log.e("MISARIX SDK", "Missing access token!")
        return
    }
    try {
        val result = InternalSDK.retrieveCurrentRevUserUseCase.execute(token)
        // A failed result also leaves InternalSDK.revUser as it was.
        if (result.isSuccess) {
            InternalSDK.revUser = result.getOrThrow().revUser
        }
    } catch (t: Throwable) {
        Log.e("MISARIX SDK", "Error updating rev user data: $t")
    }
}

fun registerDeviceTokenInternal(appContext: Context, deviceId: String, deviceToken: String) {
    InternalSDK.coroutineProcessor.enqueueAndProcess {
        InternalSDK.pushNotificationExecutor.registerForPushNotifications(
            appContext,
            deviceId,
            deviceToken
        )
    }
}

fun unregisterDeviceInternal(appContext: Context, deviceId: String) {
    InternalSDK.coroutineProcessor.enqueueAndProcess {
        InternalSDK.pushNotificationExecutor.unregisterFromPushNotifications(appContext, deviceId)
    }
}

fun queueNavigation(payload: SupportScreenPayload) {
    InternalSDK.navigationQueue.offer(payload)
}

internal fun processNavigationQueue() {
    // Without a widget the queue is left intact, so navigations offered earlier wait until a
    // widget is available.
    InternalSDK.plugWidget?.let {
        while (InternalSDK.navigationQueue.isNotEmpty()) {
            // The poll result is also checked for null, so if the queue empties between the check
            // and the poll the loop returns instead of navigating with null.
            val navigation = InternalSDK.navigationQueue.poll() ?: return
            it.navigate(navigation)
        }
    }
}

@Suppress("UNUSED")
fun processPushNotificationInternal(context: Context, userInfo: String) {
    InternalSDK.coroutineProcessor.enqueueAndProcess {
        InternalSDK.pushNotificationExecutor.processPushNotification(context, userInfo)
    }
}

internal fun updateThemeInternal(theme: MisaRixTheme) {
    // The theme is stored first, but the widget is toggled even when storing was refused because
    // the state is UNINITIALIZED.
    storeThemeInternal(theme)
    InternalSDK.plugWidget?.toggleTheme(theme)
}

internal fun storeThemeInternal(theme: MisaRixTheme) {
    if (MisaRix.state == State.UNINITIALIZED) {
        Log.e("MISARIX SDK", "Make sure you have called the configuration method before!")
        return
    }
    // The preference is written only when the theme actually changes.
    if(theme != InternalSDK.preferences.theme) {
        InternalSDK.preferences.storeTheme(theme)
    }
}

fun setInAppLinkHandlerInternal(handler: (String) -> Unit) {
    InternalSDK.inAppLinkHandler = handler
}

fun setShouldDismissModalsOnOpenLinkInternal(value: Boolean) {
    InternalSDK.shouldDismissModalsOnOpenLink = value
}

fun createSupportConversationInternal(context: Context) {
    handleSupportScreenNavigation(context, SupportScreenPayload.CreateConversation)
}

fun trackEventInternal(name: String, properties: HashMap<String, String>) {
    // Events are dropped, with only a log line, unless the SDK is configured and a user has been
    // identified.
    if (MisaRix.state == State.UNINITIALIZED) {
        Log.e("MISARIX SDK", "Make sure you have called the configuration method before!")
        return
    }
    if (InternalSDK.configuration.accessToken == null) {
        Log.e("MISARIX SDK", "Missing access token! Make sure the user is identified!")
        return
    }
    InternalSDK.analytics.trackEvent(name, properties)
}

internal fun storeExpireTime(expireTime: Int) {
    InternalSDK.preferences.storeExpireDate(expireTime)
}

internal fun storeRevUserId(userId: String) {
    InternalSDK.preferences.storeRevUserId(userId)
}

internal fun onRevUserChanged(revUser: RevUserApiModel?) {
    if (revUser != null) {
        // Nothing is sent for a null user. The last argument is true only while the current
        // context is Anonymous.
        UserExperior.updateRevUserData(
            revUser.revOrgId,
            revUser.id,
            InternalSDK.configuration.userContext is UserContext.Anonymous
        )
    }
}


internal fun setShouldPreferSystemThemeInternal(preferSystemTheme: Boolean) {
    // true maps to SYSTEM and false to DEFAULT. Unlike updateThemeInternal, this only stores the
    // theme and never toggles the widget, and it is also ignored while UNINITIALIZED.
    if (preferSystemTheme) {
        storeThemeInternal(MisaRixTheme.SYSTEM)
    } else {
        storeThemeInternal(MisaRixTheme.DEFAULT)
    }

}
