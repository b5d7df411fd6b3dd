/*
 * Sends Ktor client log messages to Android logcat at debug level.
 */
package app.hooks

import android.util.Log
import io.ktor.client.plugins.logging.Logger

public class LogcatLogger : Logger {

    override fun log(message: String) {
        Log.d("MISARIX SDK", message)
    }

}
