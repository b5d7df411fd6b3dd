package ai.misarix.sdk

import ai.misarix.sdk.plug.activity.PlugActivity
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Starts the support activity.
 *
 * If the SDK has been properly initialized, start the [PlugActivity]
 * Otherwise log the error.
 *
 * @param context the current context to start the activity with
 */
fun MisaRix.showSupport(context: Context) {
    if (isInitialized) {
        val intent = Intent(context, PlugActivity::class.java)
        // This flag is required when the context is not an Activity, for example the application
        // context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    } else {
        Log.e("MISARIX SDK", "SDK has not been initialized yet!")
    }
}
