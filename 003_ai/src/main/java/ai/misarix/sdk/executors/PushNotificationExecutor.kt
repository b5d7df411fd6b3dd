/*
 * Turns push-notification requests into tasks and runs the work those tasks need. Registering a
 * token, unregistering it and processing an incoming payload each build a Task with an SdkState
 * precondition and a parent task taken from the shared SdkRegistry.taskRegistry. Each task is
 * stored in that registry under its TaskType and then enqueued on SdkRegistry.taskDispatcher. The
 * other methods do the work directly: they send the token with the cached access token, hand a
 * payload to PushPayloadDispatcher on the main thread, or launch an unregister call on the SDK
 * scope.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.registerdevicetoken.DeviceRegister
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.SdkLogger
import ai.misarix.sdk.utils.UserIdentityHelper
import android.content.Context
import com.userexperior.networkmodels.logging.LogLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PushNotificationExecutor : TaskExecutor {
    suspend fun registerDeviceToken(
        context: Context,
        deviceToken: String,
        deviceId: String,
    ) {
        val taskRegistry = SdkRegistry.taskRegistry

        // Either a local or a saved configuration task must already be in the registry. Otherwise
        // the request is logged and dropped, and nothing is queued.
        if (taskRegistry.getTask(TaskType.LOCAL_CONFIGURATION) == null &&
            taskRegistry.getTask(TaskType.SAVED_CONFIGURATION) == null
        ) {
            SdkLogger.log(
                LogLevel.ERROR,
                "MISARIX SDK",
                "The SDK has not been configured yet! Cannot register for push notifications.",
                true,
            )
            return
        }

        // The name comes from deviceId.hashCode(), so repeated calls with the same ID give the
        // same name; for example, "abc" gives "push-notification-registration-96354". The parent
        // is null if no identification task has been registered yet.
        val registrationTask = Task(
            name = "push-notification-registration-${deviceId.hashCode()}",
            precondition = { sdkState -> sdkState.isInitializedState() },
            parentTask = taskRegistry.getTask(TaskType.IDENTIFICATION),
            action = { RegisterDeviceTask(this, context, deviceId, deviceToken)() },
        )
        // The task is recorded under its type before it is enqueued. Its precondition and parent
        // travel with the Task object to the dispatcher.
        taskRegistry.putTask(TaskType.REGISTER_PUSH_NOTIFICATIONS, registrationTask)
        SdkRegistry.taskDispatcher.enqueue(registrationTask)
    }

    suspend fun unregisterPushNotifications(
        context: Context,
        deviceId: String,
    ) {
        val taskRegistry = SdkRegistry.taskRegistry

        // This uses the same configuration guard as registration, with its own log message.
        if (taskRegistry.getTask(TaskType.LOCAL_CONFIGURATION) == null &&
            taskRegistry.getTask(TaskType.SAVED_CONFIGURATION) == null
        ) {
            SdkLogger.log(
                LogLevel.ERROR,
                "MISARIX SDK",
                "The SDK has not been configured yet! Cannot de-register from push notifications.",
                true,
            )
            return
        }

        val unregistrationTask = Task(
            name = "unregister-push-notifications-${deviceId.hashCode()}",
            precondition = { it.isRegisteredForPushNotifications() },
            parentTask = taskRegistry.getTask(TaskType.IDENTIFICATION),
            action = { UnregisterDeviceTokenTask(this, context, deviceId)() },
        )
        taskRegistry.putTask(TaskType.UNREGISTER_PUSH_NOTIFICATIONS, unregistrationTask)
        SdkRegistry.taskDispatcher.enqueue(unregistrationTask)
    }

    suspend fun processPushNotification(
        context: Context,
        information: String,
    ) {
        // Payloads with equal text produce the same task name, because the name is built from the
        // payload's hashCode().
        val taskName = "process-push-notification-${information.hashCode()}"
        val taskRegistry = SdkRegistry.taskRegistry
        val taskWrapper = Task(
            name = taskName,
            precondition = { sdkState -> sdkState.isUsableState() },
            parentTask = taskRegistry.getTask(TaskType.REMOTE_CONFIGURATION),
            action = { PushNotificationTask(this, context, information)() },
        )
        taskRegistry.putTask(TaskType.PROCESS_PUSH_NOTIFICATION, taskWrapper)
        SdkRegistry.taskDispatcher.enqueue(taskWrapper)
    }

    suspend fun runPushMessageOnMain(
        context: Context,
        message: String,
    ) {
        // If the user cannot be identified, the payload is logged and discarded rather than
        // retried.
        if (!UserIdentityHelper.ensureUserIdentified()) {
            SdkLogger.log(
                LogLevel.ERROR,
                "MISARIX SDK",
                "Could not get cached access token! Cannot process push notification.",
                true,
            )
            return
        }

        // The caller suspends until PushPayloadDispatcher finishes on the Main dispatcher.
        withContext(Dispatchers.Main) { PushPayloadDispatcher(message, context)() }
    }

    suspend fun registerDeviceTokenRemotely(
        context: Context,
        deviceId: String,
        deviceToken: String,
    ) {
        // Only UserContext.None is rejected here. A null configuration passes this check and is
        // stopped by the access-token check below.
        if (SdkRegistry.configurationOrNull?.userContext is UserContext.None) {
            SdkLogger.log(
                LogLevel.ERROR,
                "MISARIX SDK",
                "Cannot register for push notifications, user is not identified yet!",
                true,
            )
            return
        }

        // Inside run, return exits registerDeviceTokenRemotely itself, so no request is made
        // without a token.
        val accessToken = SdkRegistry.configurationOrNull?.accessToken ?: run {
            SdkLogger.log(
                LogLevel.ERROR,
                "MISARIX SDK",
                "Missing access token in register device token!",
                true,
            )
            return
        }

        try {
            val registerDeviceTokenUseCase = SdkRegistry.registerDeviceTokenUseCase
            val result = registerDeviceTokenUseCase.registerDeviceToken(
                accessToken,
                DeviceRegister(deviceId, deviceToken, context.packageName),
            )

            // A failed Result and a thrown exception are both only logged. The caller gets no
            // signal either way.
            if (result.isSuccess) {
                SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "Device token registered successfully for ${context.packageName}", false)
            } else {
                SdkLogger.error("Error registering device token: ${result.exceptionOrNull()}")
            }
        } catch (error: Throwable) {
            SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "Error registering device token: $error", true)
        }
    }

    companion object {
        fun SdkState.isInitializedState(): Boolean = this == SdkState.INITIALIZED

        fun SdkState.isRegisteredForPushNotifications(): Boolean = this == SdkState.INITIALIZED

        /**
         * This is the broadest state check in the class: CONFIGURED, INITIALIZED or ERROR.
         */
        fun SdkState.isUsableState(): Boolean = this == SdkState.CONFIGURED || this == SdkState.INITIALIZED || this == SdkState.ERROR

        /**
         * This function is not suspend. It returns as soon as the coroutine is launched on the IO
         * dispatcher.
         */
        fun unregisterDeviceToken(context: Context, deviceId: String) {
            if (SdkRegistry.configurationOrNull?.userContext is UserContext.None) {
                SdkLogger.log(
                    LogLevel.ERROR,
                    "MISARIX SDK",
                    "Cannot register for push notifications, user is not identified yet!",
                    true,
                )
                return
            }

            // As in registration, return inside run leaves the function when no access token is
            // cached.
            val accessToken = SdkRegistry.configurationOrNull?.accessToken ?: run {
                SdkLogger.log(
                    LogLevel.ERROR,
                    "MISARIX SDK",
                    "Missing access token in unregister device token!",
                    true,
                )
                return
            }

            try {
                // The catch only covers errors thrown by launch itself. Exceptions inside the
                // launched block go to SdkRegistry.scope's own handling.
                SdkRegistry.scope.launch(
                    Dispatchers.IO,
                    block = {
                        UnregisterDeviceTask(
                            context,
                            accessToken,
                            deviceId,
                        )()
                    },
                )
            } catch (error: Throwable) {
                SdkLogger.error("Error unregistering device token: $error")
            }
        }
    }
}
