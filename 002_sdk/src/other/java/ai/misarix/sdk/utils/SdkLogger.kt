/*
 * Routes SDK log messages to Android logcat and, on request, to the LoggerManager remote logger.
 * Every wrapper goes through the one log method and differs only in the level, tag and remote flag
 * it fixes. Logcat output depends on level alone: INFO, WARN and ERROR map to Log.i, Log.w and
 * Log.e. The remote flag separately forwards any of five levels to LoggerManager, with the text
 * built by LoggingUtils.createMessage. The object holds no state.
 */
package ai.misarix.sdk.utils

import android.util.Log
import com.userexperior.logging.LoggerManager
import com.userexperior.networkmodels.logging.LogLevel
import com.userexperior.utilities.LoggingUtils

internal object SdkLogger {
    /**
     * Takes its tag from the caller, unlike info, warn and error, and passes remote false.
     */
    fun debug(tag: String, message: String) {
        log(
            level = LogLevel.DEBUG,
            tag = tag,
            message = message,
            remote = false
        )
    }
    /**
     * info, warn and error always use the fixed "MISARIX SDK" tag and never forward remotely.
     */
    fun info(message: String) {
        log(
            level = LogLevel.INFO,
            tag = "MISARIX SDK",
            message = message,
            remote = false
        )
    }
    fun warn(message: String) {
        log(
            level = LogLevel.WARN,
            tag = "MISARIX SDK",
            message = message,
            remote = false
        )
    }
    fun error(message: String) {
        log(
            level = LogLevel.ERROR,
            tag = "MISARIX SDK",
            message = message,
            remote = false
        )
    }
    /**
     * The two when blocks run independently. For example, WARN with remote true gives Log.w plus a
     * remote WARN entry, while DEBUG with remote true gives only the remote entry. LogLevel values
     * outside the five named ones hit the empty else branches and are dropped in both places.
     */
    fun log(
        level: LogLevel,
        tag: String,
        message: String,
        remote: Boolean,
    ) {

        // Verbose and debug messages are not written to logcat
        when (level) {
            LogLevel.VERBOSE -> {
            }
            LogLevel.DEBUG -> {
            }
            LogLevel.INFO -> {
                Log.i(tag, message)
            }
            LogLevel.WARN -> {
                Log.w(tag, message)
            }
            LogLevel.ERROR -> {
                Log.e(tag, message)
            }
            else -> {
            }
        }
        // The level goes through unchanged, and the tag is used both as the tag argument and
        // inside the text from createMessage.
        if (remote) {
            when (level) {
                LogLevel.VERBOSE -> {
                    LoggerManager.getInstance()
                        .log(
                            LogLevel.VERBOSE,
                            tag,
                            LoggingUtils.getInstance().createMessage(tag, message)
                        )
                }

                LogLevel.DEBUG -> {
                    LoggerManager.getInstance()
                        .log(
                            LogLevel.DEBUG,
                            tag,
                            LoggingUtils.getInstance().createMessage(tag, message)
                        )
                }

                LogLevel.INFO -> {
                    LoggerManager.getInstance()
                        .log(
                            LogLevel.INFO,
                            tag,
                            LoggingUtils.getInstance().createMessage(tag, message)
                        )
                }

                LogLevel.WARN -> {
                    LoggerManager.getInstance()
                        .log(
                            LogLevel.WARN,
                            tag,
                            LoggingUtils.getInstance().createMessage(tag, message)
                        )
                }

                LogLevel.ERROR -> {
                    LoggerManager.getInstance()
                        .log(
                            LogLevel.ERROR,
                            tag,
                            LoggingUtils.getInstance().createMessage(tag, message)
                        )
                }

                else -> {

                }
            }
        }
    }


    /**
     * Because logcat skips DEBUG, the message from this call reaches only the remote logger.
     */
    fun debugRemote(tag: String, message: String) {
        log(
            level = LogLevel.DEBUG,
            tag = tag,
            message = message,
            remote = true
        )
    }

    /**
     * Uses the caller's tag and writes through Log.i as well as to the remote logger at INFO.
     */
    fun infoRemote(tag: String, message: String) {
        log(
            level = LogLevel.INFO,
            tag = tag,
            message = message,
            remote = true
        )
    }
    /**
     * Both the message and the tag are fixed, so each call gives one logcat warning and one remote
     * WARN entry.
     */
    fun warnMissingAccessToken() {
        // This is the warning that happens when we don't have an access token
        log(
            level = LogLevel.WARN,
            tag = "MISARIX SDK",
            message = "No access token available - skipping SDK settings API call",
            remote = true
        )
    }
    /**
     * Uses the fixed "MISARIX SDK" tag and gives one Log.e line plus one remote ERROR entry.
     */
    fun errorRemote(message: String) {
        log(
            level = LogLevel.ERROR,
            tag = "MISARIX SDK",
            message = message,
            remote = true
        )
    }
}
