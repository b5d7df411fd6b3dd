/*
 * Routes push-notification registration, unregistration and handling through the SDK's task store
 * and queue processor instead of running them at once. Each public method builds a Task whose
 * action wraps one of the private actions, stores it under its task type, then hands it to the
 * queue processor. Registration and unregistration tasks hang off the identification task and need
 * the INITIALIZED state. Notification handling hangs off the remote configuration task and accepts
 * CONFIGURED, INITIALIZED or ERROR. All state comes from the InternalSDK singleton, so each action
 * sees the configuration and access token as they are when it runs.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.InternalSDK
import ai.misarix.sdk.interfaces.State
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.registerdevicetoken.DeviceRegister
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.model.unregisterdevice.DeviceUnregister
import ai.misarix.sdk.taskqueue.TaskStore.TaskType
import ai.misarix.sdk.utils.ensureNonAnonymousAccessToken
import ai.misarix.sdk.utils.getSupportScreenPayload
import ai.misarix.sdk.utils.handleSupportScreenNavigation

import android.content.Context
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DefaultPushNotificationExecutor : PushNotificationExecutor {

    private suspend fun pushNotificationRegisterAction(context: Context, deviceId: String, deviceToken: String) {
        val sdkInstance = InternalSDK

        // The action checks identification again when it runs. With no identification task stored,
        // it logs and returns normally without calling the use case.
        if (sdkInstance.taskStore.getTask(TaskType.IDENTIFICATION) == null) {
            Log.e("MISARIX SDK", "User is not identified yet!")
            return
        }

        // The token is read when the action runs, not when the task was built. A null token means
        // no request is sent.
        val accessToken = sdkInstance.configuration.accessToken
        if (accessToken == null) {
            Log.e("MISARIX SDK", "Missing access token in register device token!")
            return
        }

        try {
            val registerDeviceTokenUseCase = sdkInstance.registerDeviceTokenUseCase
            val registerData = DeviceRegister(
                deviceId = deviceId,
                tokenId = deviceToken,
                appId = context.packageName,
            )
            val result = registerDeviceTokenUseCase.execute(accessToken, registerData)
            // A failed Result is only logged. Exceptions from execute are caught below, so this
            // action never throws to its caller.
            if (result.isSuccess) {
                Log.i("MISARIX SDK", "Device token registered successfully for ${context.packageName}")
            } else {
                Log.e("MISARIX SDK", "Error registering device token: ${result.exceptionOrNull()}")
            }
        } catch (t: Throwable) {
            Log.e("MISARIX SDK", "Error registering device token: $t")
            return
        }
    }

    /**
     * Unlike registration, this is not a suspend function. It does not wait for the request to
     * finish.
     */
    private fun pushNotificationDeRegisterAction(context: Context, deviceId: String) {
        val sdkInstance = InternalSDK

        if (sdkInstance.taskStore.getTask(TaskType.IDENTIFICATION) == null) {
            Log.e("MISARIX SDK", "User is not identified yet!")
            return
        }

        val accessToken = sdkInstance.configuration.accessToken
        if (accessToken == null) {
            Log.e("MISARIX SDK", "Missing access token in unregister device token!")
            return
        }

        try {
            // The unregister call runs in a coroutine launched on the SDK scope with the IO
            // dispatcher. This function returns before the request completes. Exceptions thrown
            // inside that coroutine are not caught by the surrounding try, which covers only the
            // launch call.
            sdkInstance.scope.launch(Dispatchers.IO) {
                val unregisterDeviceTokenUseCase = sdkInstance.unregisterDeviceUseCase
                val unregisterData = DeviceUnregister(
                    deviceId = deviceId,
                    appId = context.packageName,
                )

                val result = unregisterDeviceTokenUseCase.execute(accessToken, unregisterData)
                // Only failures are logged; a successful unregister is silent.
                if (result.isFailure) {
                    Log.e("MISARIX SDK", "Error unregistering device token: ${result.exceptionOrNull()}")
                }
            }
        } catch (t: Throwable) {
            Log.e("MISARIX SDK", "Error unregistering device token: $t")
            return
        }
    }

    private suspend fun processNotificationAction(context: Context, userInfo: String) {
        // A non-anonymous access token must be available before the payload is parsed. Otherwise
        // no navigation happens at all.
        val accessTokenAvailable = ensureNonAnonymousAccessToken()
        if (!accessTokenAvailable) {
            Log.e("MISARIX SDK", "Could not get cached access token! Cannot process push notification.")
            return
        }
        // Navigation touches the UI, so it runs on the main thread; falls back to the home screen on failure
        withContext(Dispatchers.Main) {
            try {
                val supportScreenPayload = userInfo.getSupportScreenPayload()
                handleSupportScreenNavigation(context, supportScreenPayload)
            } catch (t: Throwable) {
                Log.e("MISARIX SDK", "Error while processing push notification! $t")
                handleSupportScreenNavigation(context, SupportScreenPayload.Home)
            }
        }
    }

    override suspend fun registerForPushNotifications(context: Context, deviceId: String, deviceToken: String) {
        val sdkInstance = InternalSDK

        // Only the local configuration task is checked here. If it is missing, no task is stored
        // or queued.
        val configurationTask = sdkInstance.taskStore.getTask(TaskType.LOCAL_CONFIGURATION)
        if (configurationTask == null) {
            Log.e("MISARIX SDK", "The SDK has not been configured yet! Cannot register for push notifications.")
            return
        }

        // The name carries the token's hash, so two calls with the same token give tasks with the
        // same name. The parent is whatever identification task is stored right now, which may be
        // null.
        val pushNotificationRegisterTask = Task(
            name = "push-notification-registration-${deviceToken.hashCode()}",
            precondition = { state -> state == State.INITIALIZED },
            parentTask = sdkInstance.taskStore.getTask(TaskType.IDENTIFICATION),
            dependencyFailState = true,
            retry = true,
            action = {
                pushNotificationRegisterAction(context, deviceId, deviceToken)
            }
        )

        // The task is stored under REGISTER_PUSH_NOTIFICATIONS before it is enqueued, so the store
        // already holds it when processing starts.
        sdkInstance.taskStore.storeTask(TaskType.REGISTER_PUSH_NOTIFICATIONS, pushNotificationRegisterTask)
        sdkInstance.queueProcessor.enqueueAndProcess(pushNotificationRegisterTask)
    }

    override suspend fun unregisterFromPushNotifications(context: Context, deviceId: String) {
        val sdkInstance = InternalSDK

        val configurationTask = sdkInstance.taskStore.getTask(TaskType.LOCAL_CONFIGURATION)
        if (configurationTask == null) {
            Log.e("MISARIX SDK", "The SDK has not been configured yet! Cannot de-register from push notifications.")
            return
        }

        // This name is keyed on the deviceId hash rather than a token, since unregistering takes
        // no token.
        val pushNotificationDeRegisterTask = Task(
            name = "unregister-push-notifications-${deviceId.hashCode()}",
            precondition = { state -> state == State.INITIALIZED },
            parentTask = sdkInstance.taskStore.getTask(TaskType.IDENTIFICATION),
            dependencyFailState = true,
            retry = true,
            action = {
                pushNotificationDeRegisterAction(context, deviceId)
            }
        )

        sdkInstance.taskStore.storeTask(TaskType.UNREGISTER_PUSH_NOTIFICATIONS, pushNotificationDeRegisterTask)
        sdkInstance.queueProcessor.enqueueAndProcess(pushNotificationDeRegisterTask)
    }

    override suspend fun processPushNotification(context: Context, userInfo: String) {
        // Unlike the two methods above, this one checks configuration inside the action. The task
        // is always stored and queued, and a missing local configuration is found only when the
        // action runs.
        val task = Task(
            name = "process-push-notification-${userInfo.hashCode()}",
            precondition = { state ->
                state == State.CONFIGURED || state == State.INITIALIZED || state == State.ERROR
            },
            parentTask = InternalSDK.taskStore.getTask(TaskType.REMOTE_CONFIGURATION),
            dependencyFailState = true,
            retry = true,
            action = {
                val sdkInstance = InternalSDK
                val configurationTask = sdkInstance.taskStore.getTask(TaskType.LOCAL_CONFIGURATION)
                if (configurationTask == null) {
                    Log.e("MISARIX SDK", "The SDK has not been configured yet! Cannot process push notification.")
                    // This exits only the action lambda, skipping processNotificationAction.
                    return@Task
                }

                processNotificationAction(context, userInfo)
            },
        )

        // The task is stored under PROCESS_PUSH_NOTIFICATION first, then enqueued, in the same
        // order as the other two methods.
        InternalSDK.taskStore.storeTask(TaskType.PROCESS_PUSH_NOTIFICATION, task)
        InternalSDK.queueProcessor.enqueueAndProcess(task)
    }
}
