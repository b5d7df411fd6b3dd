/*
 * Hosts a PlugWidget in a bottom sheet dialog that is forced to full screen, kept expanded and
 * made non-draggable, and feeds the widget a JSON body built from SdkRegistry. onCreate registers
 * an activity-result launcher, and onCreateView hands that launcher and a dismiss callback to the
 * widget. Results from launched activities come back through onActivityResult to the widget's
 * file-picker handler. onCreateDialog attaches a show listener that resizes the sheet and a
 * back-press callback, onStart expands the sheet again, and onDestroyView destroys the widget and
 * drops the reference.
 */
package ai.misarix.sdk.plug.view

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.utils.ThemeJsonMapper
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

public class PlugSheetFragment : BottomSheetDialogFragment() {
    /**
     * Nullable because the widget exists only between onCreateView and onDestroyView, so results
     * or callbacks outside that window reach no widget.
     */
    @JvmField
    internal var widget: PlugWidget? = null
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration happens in onCreate because the Activity Result API requires launchers to
        // be registered before the fragment reaches STARTED. The same launcher is later given to
        // the widget as its file picker launcher.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result -> onActivityResult(result) }
    }

    private fun onActivityResult(result: ActivityResult) {
        // The ?. operator drops a result that arrives after the view was destroyed, since widget
        // is null by then.
        widget?.onFilePickerResult(result.resultCode, result.data)
    }

    private fun dismissSheet() {
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        widget = PlugWidget(requireContext())
        widget!!.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        widget!!.filePickerLauncher = activityLauncher
        // The body is built again each time the view is created, so it reflects SdkRegistry at
        // that moment, and the lambda lets the widget close the sheet itself.
        widget!!.loadWidget(
            prepareBody(),
            {
                dismissSheet()
            }
        )
        // Focusable in touch mode lets the widget take focus inside the dialog, not only under
        // keyboard navigation.
        widget!!.isFocusable = true
        widget!!.isFocusableInTouchMode = true

        return widget!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Apply listener to the dialog
        dialog.setOnShowListener { onDialogShow(dialog) }

        // Custom back press behavior
        dialog.onBackPressedDispatcher.addCallback(dialog, PlugWidgetBackCallback(this))

        return dialog
    }

    private fun onDialogShow(dialog: Dialog) {
        // Check if the dialog is a BottomSheetDialog
        if (dialog is BottomSheetDialog) {
            // The layout work is launched in the SDK scope but run on the main thread, because
            // views may only be changed there. If the sheet container is not found, the block ends
            // without changing anything.
            SdkRegistry.scope.launch {
                withContext(Dispatchers.Main) { // run on UI thread

                    val bottomSheet = dialog.findViewById<ViewGroup>(
                        R.id.design_bottom_sheet
                    ) ?: return@withContext

                    // Make it take up the full height and width
                    val layoutParams = bottomSheet.layoutParams as ViewGroup.LayoutParams
                    // MATCH_PARENT on both sides, together with the peekHeight set below, makes
                    // the sheet fill the dialog instead of opening at a partial height.
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    bottomSheet.layoutParams = layoutParams

                    // Clip the sheet to the custom outline
                    bottomSheet.clipToOutline = true
                    bottomSheet.outlineProvider = SheetOutlineProvider()

                    // Let's set some behavior options
                    val behavior = dialog.behavior
                    // With the sheet expanded, skipCollapsed set and dragging off, the user cannot
                    // swipe the sheet down or leave it half open, so it closes through the dismiss
                    // callback or back-press handling.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.skipCollapsed = true // prevents partial collapse
                    behavior.peekHeight = ViewGroup.LayoutParams.MATCH_PARENT
                    behavior.isDraggable = false
                }
            }
        }else {
            throw IllegalStateException("Dialog must be a BottomSheetDialog.")
        }
    }

    override fun onStart() {
        super.onStart()

        // Expand the bottom sheet window
        dialog?.also {
            // This is reapplied on every start, including returns from an activity launched
            // through activityLauncher, so the sheet stays expanded.
            val sheetDialog = it as BottomSheetDialog
            sheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            sheetDialog.behavior.skipCollapsed = true
        }
    }

    override fun onDestroyView() {
        // Destroying and clearing the widget here ties its lifetime to the view, so later activity
        // results are ignored by onActivityResult.
        widget?.destroy()
        widget = null
        super.onDestroyView()
    }

    private fun prepareBody(): String {

        // With no configuration, support_id is empty and session_token is null, which put writes
        // as a JSON null.
        val supportId = SdkRegistry.configurationOrNull?.appId ?: "";
        val environment = SdkRegistry.environment;
        val token = SdkRegistry.configurationOrNull?.accessToken

        val jsonObject = buildJsonObject {
            put("support_id", supportId)
            put("_env", environment.name)
            put("session_token", token)
            put("enable_default_launcher", false)

            val lightDarkMode: MisaRixTheme = SdkRegistry.preferencesOrNull
                ?.theme ?: MisaRixTheme.LIGHT

            put("theme", lightDarkMode.themeName)

            // Custom theme keys are written after the defaults, so a key such as "theme" in the
            // mapped JSON replaces the earlier value, and a null mapping adds nothing.
            val customTheme = SdkRegistry.widgetTheme
            customTheme?.let {
                val themeJson = ThemeJsonMapper.toJsonObject(customTheme)
                themeJson?.forEach { (k, v) ->
                    put(k, v)
                }
            }
            putFeatureConfiguration(SdkRegistry.configurationOrNull?.featureConfiguration)

        }

        // Escape backslashes and quotes so the JSON can be embedded in the widget's script
        val body = jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"")

        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, {"k":"v"} becomes {\"k\":\"v\"}.
        return body
    }
}
