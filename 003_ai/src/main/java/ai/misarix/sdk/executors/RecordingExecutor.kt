package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.SdkLogger
import android.content.Context
import com.userexperior.UserExperior
import com.userexperior.networkmodels.eventcaptured.RevUserData
import com.userexperior.networkmodels.logging.LogLevel

/**
 * Handles scheduling of the recording task when the SDK is ready.
 */
class RecordingExecutor {
    /**
     * Task construction and the state rule live here. The class itself holds no state.
     */
    companion object {
        /**
         * Starts recording by scheduling a task that executes when the SDK worker becomes available.
         *
         * This method creates a task that:
         * - Only runs when SDK state is CONFIGURED or INITIALIZED
         * - Executes the actual recording logic when dispatched
         * - Stores the task in the task registry for tracking
         * - Dispatches the task to the task dispatcher
         *
         * @param context Application context (can be application context for recording)
         */
        suspend fun startRecording(context: Context) {
            SdkLogger.log(
                LogLevel.INFO,
                "MISARIX SDK",
                "→ DefaultRecordingExecutor.startRecording() ENTRY - creating auto-start-recording task",
                true,
            )

            // Unlike isUsableState, the ERROR state is excluded, so recording never starts in
            // ERROR.
            val checkState = { sdkState: SdkState ->
                ai.misarix.sdk.executors.RecordingExecutor.isReadyForRecording(sdkState)
            }

            val taskRegistry = SdkRegistry.taskRegistry
            // appId, revUser and userContext are read when the task runs, not when it is
            // scheduled. A null configuration sends a null appId and false for the anonymous flag.
            val recordingTask = Task(
                name = "auto-start-recording",
                precondition = checkState,
                parentTask = taskRegistry.getTask(TaskType.REMOTE_CONFIGURATION),
                action = {
                    SdkLogger.log(
                        LogLevel.INFO,
                        "MISARIX SDK",
                        "Executing recording task - calling UserExperior.startRecording()",
                        true,
                    )

                    // Use the same context that was passed to startRecording
                    UserExperior.startRecording(
                        context,
                        SdkRegistry.configurationOrNull?.appId,
                        RevUserData(
                            SdkRegistry.revUser?.revOrgId,
                            SdkRegistry.revUser?.id,
                            SdkRegistry.configurationOrNull?.userContext is UserContext.Anonymous,
                        ),
                    )
                },
            )

            // The fixed name and the RECORDING_TASK key are the same on every call.
            taskRegistry.putTask(TaskType.RECORDING_TASK, recordingTask)
            SdkRegistry.taskDispatcher.enqueue(recordingTask)
        }

        /**
                 * Determines whether recording should start based on the current SDK state.
                 *
                 * This check ensures that recording only starts when:
                 * - SDK is CONFIGURED
                 * - SDK is INITIALIZED
                 *
                 * @param sdkState The current state of the SDK
                 * @return true if recording should proceed, false otherwise
                 */
        fun isReadyForRecording(sdkState: SdkState): Boolean =
            (sdkState == SdkState.CONFIGURED || sdkState == SdkState.INITIALIZED)
    }
}
