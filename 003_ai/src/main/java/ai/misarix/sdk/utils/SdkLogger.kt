package ai.misarix.sdk.utils

import android.util.Log
import com.userexperior.logging.LoggerManager
import com.userexperior.networkmodels.logging.LogLevel
import com.userexperior.utilities.LoggingUtils

/**
 * Internal logger for the SDK.
 *
 * Info, warning and error messages are written to Android Log. When doStoreInDB is set,
 * messages of every level are also handed to the UserExperior LoggerManager.
 */
internal object SdkLogger {
    const val TAG = "MISARIX SDK"


    /**
     * Info, warning and error go to Android Log; verbose and debug never do. Storage is decided
     * separately by doStoreInDB, whatever the level.
     */
    fun log(level: LogLevel, tag: String, message: String, doStoreInDB: Boolean = false) {
        when (level) {
            // Verbose and debug messages are not written to Android Log.
            LogLevel.VERBOSE -> {}
            LogLevel.DEBUG -> {}
            LogLevel.INFO -> Log.i(tag, message)
            LogLevel.WARN -> Log.w(tag, message)
            LogLevel.ERROR -> Log.e(tag, message)
        }

        // Runs even for verbose and debug, so those levels can be stored without ever reaching
        // Android Log.
        if (doStoreInDB) {
            when (level) {
                LogLevel.VERBOSE -> LoggerManager.getInstance().log(
                    LogLevel.VERBOSE, tag, LoggingUtils.getInstance().createMessage(tag, message)
                )
                LogLevel.DEBUG -> LoggerManager.getInstance().log(
                    LogLevel.DEBUG, tag, LoggingUtils.getInstance().createMessage(tag, message)
                )
                LogLevel.INFO -> LoggerManager.getInstance().log(
                    LogLevel.INFO, tag, LoggingUtils.getInstance().createMessage(tag, message)
                )
                LogLevel.WARN -> LoggerManager.getInstance().log(
                    LogLevel.WARN, tag, LoggingUtils.getInstance().createMessage(tag, message)
                )
                LogLevel.ERROR -> LoggerManager.getInstance().log(
                    LogLevel.ERROR, tag, LoggingUtils.getInstance().createMessage(tag, message)
                )
            }
        }
    }

    fun debug(tag: String, message: String, doStoreInDB: Boolean = false) =
        log(LogLevel.DEBUG, tag, message, doStoreInDB)

    fun info(tag: String, message: String, doStoreInDB: Boolean = false) =
        log(LogLevel.INFO, tag, message, doStoreInDB)

    /**
     * Always uses the fixed tag "MISARIX SDK" and is never stored.
     */
    fun error(message: String) =
        log(LogLevel.ERROR, "MISARIX SDK", message, doStoreInDB = false)
}
