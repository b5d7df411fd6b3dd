package ai.misarix.sdk.plug.activity

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.core.R
import ai.misarix.sdk.model.toMisaRixTheme
import ai.misarix.sdk.plug.view.PlugWidget
import ai.misarix.sdk.plug.view.putFeatureConfiguration
import ai.misarix.sdk.utils.ThemeJsonMapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Suppress("UNUSED")
public class PlugActivity : AppCompatActivity() {

    @JvmField
    internal var plugWidget: PlugWidget? = null

    /**
     * Registered as a property initializer so registration happens before the activity starts. The
     * result goes to whichever PlugWidget is currently attached, via SdkRegistry.plugWidgetRef. If
     * none is attached, the result is dropped.
     */
    private val filePickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val widget = SdkRegistry.plugWidgetRef?.get() ?: return@registerForActivityResult
        widget.onFilePickerResult(result.resultCode, result.data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug)
        plugWidget = findViewById(R.id.plug_widget)

        // Pad the root layout to avoid status bar and nav bar overlap
        val container = findViewById<View>(R.id.plug_container)
        // Returning the insets unchanged lets child views still receive them after the container
        // is padded.
        ViewCompat.setOnApplyWindowInsetsListener(container) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val widget = plugWidget
        if (widget != null) {
            // A missing appId is sent as an empty string, and a missing access token as JSON null.
            // Every backslash and double quote in the finished JSON is backslash-escaped before the
            // string is passed to loadWidget.
            val plugJson = buildJsonObject {
                put("support_id", SdkRegistry.configurationOrNull?.appId ?: "")
                put("_env", SdkRegistry.environment.name)
                put("session_token", SdkRegistry.configurationOrNull?.accessToken)
                put("enable_default_launcher", false) // no default widget
                SdkRegistry.preferencesOrNull?.apply {
                    // An unset stored theme falls back to "system". If it maps to no theme, no
                    // "theme" key is written.
                    getPreferences().getString("PLUG_THEME", "system")
                        ?.let { it.toMisaRixTheme(context) }
                        ?.themeName
                        ?.let { themeString -> put("theme", themeString) }
                }
                // Written after "theme", so a "theme" key from the widget theme replaces the
                // stored preference.
                val widgetTheme = SdkRegistry.widgetTheme
                widgetTheme?.let { theme ->
                    ThemeJsonMapper.toJsonObject(theme)?.forEach { (key, value) -> put(key, value) }
                }
                putFeatureConfiguration(SdkRegistry.configurationOrNull?.featureConfiguration)
            }.toString().replace("\\", "\\\\").replace("\"","\\\"")

            // Must be set before loadWidget, because the file chooser reads this lateinit
            // property.
            widget.filePickerLauncher = filePickerLauncher

            // The widget's close action finishes this activity.
            widget.loadWidget(plugJson) {
                finish()
            }
            widget.isFocusable = true
            widget.isFocusableInTouchMode = true
        }
        // This handles the hardware back button and gesture navigation
        onBackPressedDispatcher.addCallback(this, PlugActivityBackCallback(this))
    }

    override fun onDestroy() {
        // Destroyed and cleared before super.onDestroy so the widget does not outlive the
        // activity.
        plugWidget?.destroy()
        plugWidget = null
        super.onDestroy()
    }
}
