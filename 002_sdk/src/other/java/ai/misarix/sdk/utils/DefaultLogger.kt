/*
 * Implements Logger by forwarding each level to android.util.Log under one fixed tag, so every
 * message from this logger can be filtered together.
 */
package ai.misarix.sdk.utils

import ai.misarix.sdk.interfaces.Logger
import android.util.Log

class DefaultLogger : Logger {
    override fun v(message: String) {
        Log.v("MISARIX SDK", message)
    }

    override fun d(message: String) {
        Log.d("MISARIX SDK", message)
    }

    override fun i(message: String) {
        Log.i("MISARIX SDK", message)
    }

    override fun w(message: String) {
        Log.w("MISARIX SDK", message)
    }

    override fun e(message: String) {
        Log.e("MISARIX SDK", message)
    }

    /**
     * Android Log has no method named assert, so this uses Log.wtf, which logs at the assert
     * priority.
     */
    override fun assert(message: String) {
        Log.wtf("MISARIX SDK", message)
    }
}
