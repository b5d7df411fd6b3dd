/*
 * Starts UserExperior recording by building a task and handing it to the shared scheduler, not by
 * recording at once. The task is registered under RECORDING_TASK. It names the
 * REMOTE_CONFIGURATION task as its parent and uses ConfiguredOrInitializedFilter as its
 * precondition, so when it runs is decided by taskQueueManager, not by this call.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.SdkLogger

import android.content.Context

import com.userexperior.UserExperior
import com.userexperior.networkmodels.eventcaptured.RevUserData
import com.userexperior.networkmodels.logging.LogLevel

class DefaultRecordingExecutor {
    suspend fun startRecording(context: Context) {
        // Entry log - confirms method called
        SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "\u2192 DefaultRecordingExecutor.startRecording() ENTRY - creating auto-start-recording task", true)

        // Eligible in CONFIGURED or INITIALIZED state; depends on the remote configuration task
        val task = Task(
            name = "auto-start-recording",
            precondition = ConfiguredOrInitializedFilter,
            parentTask = SdkRegistry.taskQueue.getTask(TaskType.REMOTE_CONFIGURATION),
            action = suspend {
                SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "Executing recording task - calling UserExperior.startRecording()", true)
                // The app id, user ids and anonymous flag are read when the action runs, not when
                // the task is built, so a user or configuration set in between is used. Values
                // that are still missing are passed as null.
                UserExperior.startRecording(
                    context, SdkRegistry.configurationOrNull?.appId, RevUserData(
                        SdkRegistry.revUser?.revOrgId,
                        SdkRegistry.revUser?.id,
                        SdkRegistry.configurationOrNull?.userContext is UserContext.Anonymous
                    )
                )
            }
        )
        // Registered before scheduling, so other code can find this task with
        // getTask(TaskType.RECORDING_TASK).
        SdkRegistry.taskQueue.putTask(TaskType.RECORDING_TASK, task)

        // Hand the task to the scheduler
        SdkRegistry.taskQueueManager.processTask(task)
    }
}
