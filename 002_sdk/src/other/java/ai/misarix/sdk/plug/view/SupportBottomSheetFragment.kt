/*
 * Shows the support widget as a full-height bottom sheet dialog. onCreate registers the file
 * picker launcher, and onCreateView builds a JSON configuration from SdkRegistry and hands it,
 * with that launcher, to a new PlugWidget. Activity results come back through handleActivityResult
 * to the same widget. When the dialog is shown, dialogShow expands it through
 * ShowBottomSheetCoroutine, and onStart sets the expanded state again; onDestroyView destroys the
 * widget.
 */
package ai.misarix.sdk.plug.view

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.toMisaRixTheme
import ai.misarix.sdk.preferences.SdkPreferences
import ai.misarix.sdk.utils.SupportThemeJson
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class SupportBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set only between onCreateView and onDestroyView; while it is null, activity results are
     * dropped.
     */
    private var widget: PlugWidget? = null
    private var filePickerLauncher: ActivityResultLauncher<Intent>? = null

    private fun handleActivityResult(result: ActivityResult) {
        widget?.onActivityResult(result.resultCode, result.data)
    }

    private fun dialogShow(dialog: BottomSheetDialog, dialogInterface: DialogInterface) {
        check(dialog is BottomSheetDialog) { "Dialog must be a BottomSheetDialog." }

        val cornerRadius = 10
        val skipCollapsed = true

        // Launched on the SDK scope rather than run inline; ShowBottomSheetCoroutine moves the
        // work onto the main thread.
        SdkRegistry.sdkScope.launch {
            ShowBottomSheetCoroutine(
                dialog = dialog,
                cornerRadius = cornerRadius,
                skipCollapsed = skipCollapsed
            ).invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Prepare for file picking early in lifecycle
        filePickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            handleActivityResult(result)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without an SDK configuration the sheet closes itself and gets no view; the state-loss
        // variant avoids an exception if state was already saved.
        val configuration = SdkRegistry.configurationOrNull ?: run {
            dismissAllowingStateLoss()
            return null
        }

        val filePickerLauncher = filePickerLauncher
            ?: error("File picker launcher must be initialized before creating SupportBottomSheet view.")

        widget = PlugWidget(requireContext()).apply {
            // Sets the field before load() runs below, so activity results that arrive during
            // loading already reach this widget.
            this@SupportBottomSheetFragment.widget = this

            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // Base Plug configuration
            val configurationJson = buildJsonObject {
                put("support_id", configuration.appId)
                put("_env", SdkRegistry.environment.name)
                put("session_token", configuration.accessToken)
                put("enable_default_launcher", false)

                // The theme comes from the stored PLUG_THEME value (default "system") mapped
                // through toMisaRixTheme; if preferences are null or any step yields null, LIGHT
                // is used.
                val themeName = (SdkRegistry.preferences as SdkPreferences?)?.let { sdkPreferences ->
                    sdkPreferences.preferences
                        .getString("PLUG_THEME", "system")
                        ?.toMisaRixTheme(sdkPreferences.context)
                        ?.themeName
                } ?: MisaRixTheme.LIGHT.themeName

                put("theme", themeName)

                val theme = SdkRegistry.widgetTheme
                val themeJson = theme?.let { SupportThemeJson.toJsonObject(it) }

                // Copied after the base keys, so a widget theme key with the same name replaces
                // the value set above.
                themeJson?.forEach { (key, value) ->
                    put(key, value)
                }

                // enable_streaming is left out entirely, rather than set to false, when streaming
                // is off.
                if (configuration.featureConfiguration.enableSupportChatStreaming) {
                    put("enable_streaming", true)
                }
            }
            val jsonString = configurationJson.toString()
            this@apply.filePickerLauncher = filePickerLauncher
            // Every double quote is escaped before loading, so {"a":1} is passed as {\"a\":1}.
            load(
                jsonString.replace("\"", "\\\""),
                onCompleted = UploadCompletionCallback(this@SupportBottomSheetFragment)
            )

            isFocusable = true
            isFocusableInTouchMode = true
        }

        return widget
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener { di -> dialogShow(dialog, di) }
        // The callback is tied to the dialog's lifecycle, so it is removed together with the
        // dialog.
        dialog.onBackPressedDispatcher.addCallback(dialog, BackPressedCallback(this))
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Returns when the fragment has no dialog; otherwise it reapplies the expanded,
        // collapse-skipping state on every start.
        val dialog = dialog ?: return
        (dialog as BottomSheetDialog).behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
        }
    }

    override fun onDestroyView() {
        // The widget is destroyed before the view hierarchy goes away, and the field is cleared so
        // later results are ignored.
        widget?.destroy()
        widget = null
        super.onDestroyView()
    }
}
