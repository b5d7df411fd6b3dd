/*
 * Opens the support UI for MisaRix as either a bottom sheet or a full activity. showSupport
 * requires an identified user and reads the registry's prefersDialogMode flag to choose the path.
 * The dialog path needs a FragmentActivity and falls back to the activity path when none is
 * available or showing the sheet throws.
 */
package ai.misarix.sdk

import ai.misarix.sdk.core.R
import ai.misarix.sdk.plug.activity.PlugActivity
import ai.misarix.sdk.plug.view.PlugSheetFragment
import ai.misarix.sdk.utils.SdkLogger

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.userexperior.networkmodels.logging.LogLevel

fun MisaRix.showSupport(context: Context) {
    // When no user is identified, nothing is shown and only an error is logged.
    if (isUserIdentified()) {
        // When prefersDialogMode is true, a bottom sheet is shown; otherwise a full activity is opened.
        return if (SdkRegistry.prefersDialogMode) {
            showSupportDialog(context)
        }else {
            showSupportActivity(context)
        }
    }
    SdkLogger.log(
        LogLevel.ERROR,
        "MISARIX SDK",
        "Couldn't show support, SDK has not been initialized yet!",
        true
    )
}

private fun showSupportDialog(context: Context) {
    val bottomSheet: BottomSheetDialogFragment = PlugSheetFragment()
    bottomSheet.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.MisaRixBottomSheetStyle)
    if (context is Activity) {
        try {
            // An Activity that is not a FragmentActivity makes this cast throw, and the catch
            // below turns that into the activity fallback.
            val activity = context as FragmentActivity
            bottomSheet.show(activity.supportFragmentManager, "SupportBottomSheet")
        } catch (e: Exception) {
            SdkLogger.error(e.stackTraceToString())
            SdkLogger.log(LogLevel.INFO, "MISARIX SDK", "Falling back to activity mode", doStoreInDB = false)
            showSupportActivity(context)
        }
        return
    }
    SdkLogger.error("Context is not an activity. Falling back to activity mode.")
    showSupportActivity(context)
}

private fun showSupportActivity(context: Context) {
    val intent = Intent(context, PlugActivity::class.java)
    // NEW_TASK is required because the context may be a non-Activity context such as the
    // application context, and Android rejects starting an activity from one without it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
