/*
 * Opens the support screen for an identified user, as a bottom sheet or as PlugActivity depending
 * on SdkRegistry.prefersDialogMode. The dialog path falls back to the activity when the context is
 * not an Activity or showing the sheet throws.
 */
@file:JvmName("MisaRixExtKt")

package ai.misarix.sdk

import ai.misarix.sdk.core.R
import ai.misarix.sdk.plug.activity.PlugActivity
import ai.misarix.sdk.plug.view.SupportBottomSheetFragment
import ai.misarix.sdk.utils.log
import ai.misarix.sdk.utils.logDebug
import ai.misarix.sdk.utils.logWarning
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.userexperior.networkmodels.logging.LogLevel

fun MisaRix.showSupport(context: Context) {
    if (isUserIdentified) {
        // The prefersDialogMode flag chooses between the bottom sheet and the full activity.
        if (SdkRegistry.prefersDialogMode) {
            showSupportDialog(context)
        } else {
            showSupportActivity(context)
        }
    } else {
        // isUserIdentified is true only in the INITIALIZED state, so an SDK that is configured but
        // has no identified user also ends here.
        log(LogLevel.ERROR, "MISARIX SDK", "Couldn't show support, SDK has not been initialized yet!", true)
    }
}

private fun showSupportDialog(context: Context) {
    val dialog = SupportBottomSheetFragment()
    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MisaRixBottomSheetStyle)

    when (context) {
        is Activity -> {
            try {
                // The cast fails for an Activity that is not a FragmentActivity, and the catch
                // below turns that ClassCastException into the activity fallback.
                dialog.show((context as FragmentActivity).supportFragmentManager, "SupportBottomSheet")
            } catch (e: Exception) {
                logWarning(e.stackTraceToString())
                logDebug("Falling back to activity mode")
                showSupportActivity(context)
            }
        }
        else -> {
            logWarning("Context is not an activity. Falling back to activity mode.")
            showSupportActivity(context)
        }
    }
}

private fun showSupportActivity(context: Context) {
    val intent = Intent(context, PlugActivity::class.java)
    // NEW_TASK lets this start from a non-Activity context, such as the application context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
