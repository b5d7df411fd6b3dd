package ai.misarix.sdk.interfaces

import ai.misarix.sdk.SdkRegistry

import android.content.Context

/**
 * Builds the suspending task that starts the recording for the given context.
 */
internal fun resetSession(context: Context): suspend () -> Unit = {
    SdkRegistry.recordingExecutorLazy.value.startRecording(context)
}
