/*
 * Shows a PlugWidget built from SdkHolder's environment and configuration, and finishes the
 * activity when the widget reports completion.
 */
package ai.misarix.sdk.plug.activity

import ai.misarix.sdk.core.R
import ai.misarix.sdk.plug.view.PlugWidget
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.lifecycle.SdkHolder

internal class PlugActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug)

        // The placeholders of widget_url are filled in order: the environment first, then the
        // organization slug.
        val widgetUrl = getString(
            R.string.widget_url,
            SdkHolder.environment.environment,
            SdkHolder.configuration.organizationSlug
        )
        val plugWidget = findViewById<PlugWidget>(R.id.plug_widget)
        // The access token and the URL travel together in one message that the page can request.
        val message = getString(R.string.widget_info, SdkHolder.configuration.accessToken, widgetUrl)

        // Closes the screen once the widget reports that it is done
        plugWidget.initialize(message) { finish() }
        plugWidget.isFocusable = true
        plugWidget.isFocusableInTouchMode = true
    }
}
