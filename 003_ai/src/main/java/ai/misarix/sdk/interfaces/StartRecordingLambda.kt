package ai.misarix.sdk.interfaces

import ai.misarix.sdk.executors.RecordingExecutor

import android.content.Context

/**
 * Builds the suspending task that starts the recording for the given context.
 */
internal fun startRecordingTask(context: Context): suspend () -> Unit = {
    RecordingExecutor.startRecording(context)
}
