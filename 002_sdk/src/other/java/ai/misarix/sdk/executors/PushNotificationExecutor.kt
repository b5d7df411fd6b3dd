/*
 * Queues and runs push-notification work: registering and unregistering a device token with the
 * server, and handling incoming notification payloads. The three enqueue methods each build a
 * run-once Task whose id comes from a hash of its input, with an identification or
 * remote-configuration task as its parent. Each stores the task in the shared
 * SdkRegistry.taskQueue under its TaskType and then passes it to taskQueueManager. The task
 * actions call registerDeviceToken, unregisterDeviceToken or handlePushNotification. The token
 * methods read SdkRegistry's configuration and stop with a warning when the user context is None
 * or no access token is present.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.registerdevicetoken.DeviceRegister
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.UserIdentityHelper
import ai.misarix.sdk.utils.Logger
import android.content.Context
import android.provider.Settings
import com.userexperior.networkmodels.logging.LogLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PushNotificationExecutor : PushExecutor {

    /**
     * Handles incoming push notification received from server.
     * Requires a cached access token, otherwise the notification is not processed.
     */
    internal suspend fun handlePushNotification(context: Context, payload: String) {
        // Dispatches only when ensureUserIdentified returns true; otherwise the payload is dropped
        // and only an error is logged.
        if (UserIdentityHelper.ensureUserIdentified()) {
            // The notification task is built on the main dispatcher, and this suspend call resumes
            // only after that constructor returns.
            withContext(Dispatchers.Main) {
                PushNotificationIntentService.PushNotificationTask(context, payload)
            }
        } else {
            Logger.log(
                LogLevel.ERROR,
                "MISARIX SDK",
                "Could not get cached access token! Cannot process push notification.",
                true
            )
        }
    }

    /**
     * Unregister device token
     */
    internal fun unregisterDeviceToken(context: Context, deviceToken: String) {
        val configuration = SdkRegistry.configurationOrNull

        // A null configuration gets past this check, because null is not UserContext.None, and is
        // stopped by the access-token check below instead.
        if (configuration?.userContext is UserContext.None) {
            Logger.warn("Cannot register for push notifications, user is not identified yet!")
            return
        }

        // The Elvis operator with run returns from the whole function when either the
        // configuration or its accessToken is null.
        val accessToken: String = configuration?.accessToken ?: run {
            Logger.warn("Missing access token in unregister device token!")
            return
        }

        // The try covers only the launch call, so exceptions thrown inside the IO coroutine are
        // not caught here, and the function returns before the request finishes.
        try {
            SdkRegistry.sdkScope.launch(Dispatchers.IO) {
                // The device ID sent here is read from Settings.Secure.ANDROID_ID instead of being
                // passed in by the caller.
                SdkRegistry.registerDeviceTokenUseCase
                    .unregister(
                        accessToken = accessToken,
                        deviceRegister = DeviceRegister(
                            deviceToken,
                            deviceId = Settings.Secure.getString(context.contentResolver,
                                Settings.Secure.ANDROID_ID),
                            packageName = context.packageName
                        )
                    )
            }
        } catch (e: Throwable) {
            Logger.error("Error unregistering device token: $e")
        }
    }

    /**
     * Enqueues the registration of the device token with the server, to run after identification.
     *
     * @param context Current context.
     * @param token Device token, that will be sent.
     * @param deviceId Identifier of the device.
     */
    internal suspend fun registerPushNotifications(context: Context, token: String, deviceId: String) {
        // we don't know the configuration yet
        if (SdkRegistry.taskQueue.getTask(TaskType.LOCAL_CONFIGURATION) == null &&
            SdkRegistry.taskQueue.getTask(TaskType.SAVED_CONFIGURATION) == null) {
            // Returns without queuing anything when neither a LOCAL_CONFIGURATION nor a
            // SAVED_CONFIGURATION task is in the queue.
            Logger.warn("The SDK has not been configured yet! Cannot register for push notifications.")
            return
        }

        // The id comes from deviceId.hashCode(), so repeated calls with the same deviceId give the
        // same id; parentTask is null when no identification task is queued yet.
        val task = Task(
            id = "push-notification-registration-${deviceId.hashCode()}",
            precondition = InitializedStatePredicate,
            parentTask = SdkRegistry.taskQueue.getTask(TaskType.IDENTIFICATION),
            runOnce = true,
            retryOnConditionsFailure = true,
            action = {
                registerDeviceToken(
                    context,
                    token,
                    deviceId,
                )
            }
        )
       // The task is stored in the queue before processing starts, so the queue already holds it
       // under REGISTER_PUSH_NOTIFICATIONS while the manager runs it.
       SdkRegistry.taskQueue.putTask(TaskType.REGISTER_PUSH_NOTIFICATIONS, task)
       SdkRegistry.taskQueueManager.processTask(task)
    }

    /**
     * Enqueues the unregistration of push notifications from the server, to run after identification.
     */
    internal suspend fun unregisterPushNotifications(context: Context, token: String) {
        // we don't know the configuration yet
        if (SdkRegistry.taskQueue.getTask(TaskType.LOCAL_CONFIGURATION) == null &&
            SdkRegistry.taskQueue.getTask(TaskType.SAVED_CONFIGURATION) == null) {
            Logger.warn("The SDK has not been configured yet! Cannot de-register from push notifications.")
            return
        }

        // The id here comes from the token's hash, not a device ID, and the precondition is
        // InitializedStateCheck.
        val task = Task(
            id = "unregister-push-notifications-${token.hashCode()}",
            precondition = InitializedStateCheck,
            parentTask = SdkRegistry.taskQueue.getTask(TaskType.IDENTIFICATION),
            runOnce = true,
            retryOnConditionsFailure = true,
            action = {
                unregisterDeviceToken(
                    context,
                    token,
                )
            }
        )
        SdkRegistry.taskQueue.putTask(TaskType.UNREGISTER_PUSH_NOTIFICATIONS, task)
        SdkRegistry.taskQueueManager.processTask(task)
    }

    /**
     * Enqueues the processing of a push notification, to run after the remote configuration.
     */
    internal suspend fun enqueueProcessPushNotification(context: Context, payload: String) {
        // Unlike the register and unregister methods, this one has no configuration check. The
        // task waits on the REMOTE_CONFIGURATION parent and ReadyStatePredicate, and identical
        // payloads give the same id.
        val task = Task(
            id = "process-push-notification-${payload.hashCode()}",
            precondition = ReadyStatePredicate,
            parentTask = SdkRegistry.taskQueue.getTask(TaskType.REMOTE_CONFIGURATION),
            runOnce = true,
            retryOnConditionsFailure = true,
            action = {
                handlePushNotification(
                    context,
                    payload
                )
            }
        )
        SdkRegistry.taskQueue.putTask(TaskType.PROCESS_PUSH_NOTIFICATION, task)
        SdkRegistry.taskQueueManager.processTask(task)
    }



    /**
     * Runs the registration request in the caller's coroutine, so its Result can be checked here;
     * it has the same guards as unregisterDeviceToken.
     */
    internal suspend fun registerDeviceToken(context: Context, deviceToken: String, deviceId: String) {
        val configuration = SdkRegistry.configurationOrNull
        if (configuration?.userContext is UserContext.None) {
            Logger.warn("Cannot register for push notifications, user is not identified yet!")
            return
        }
        val accessToken: String = configuration?.accessToken ?: run {
            Logger.warn("Missing access token in register device token!")
            return
        }


        try {
                // A failure shows up either as a failed Result, logged as an error, or as a thrown
                // exception, logged as a warning below.
                val res = SdkRegistry.registerDeviceTokenUseCase
                    .register(
                        accessToken = accessToken,
                        deviceRegister = DeviceRegister(deviceToken, deviceId, context.packageName)
                    )
                if (res.isSuccess) {
                    Logger.info("Device token registered successfully for ${context.packageName}")
                } else {
                    Logger.error("Error registering device token: ${res.exceptionOrNull()}")
                }
        } catch (e: Throwable) {
            Logger.warn("Error registering device token: $e")
        }
    }
}
