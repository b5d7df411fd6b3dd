/*
 * Declares one suspending call that starts recording with an Android Context.
 */
package ai.misarix.sdk.executors

import android.content.Context

internal interface RecordingExecutor {

    suspend fun startRecording(context: Context)

}
