/*
 * Turns a WebView into the host for a bundled local page. initialize registers a message listener,
 * turns on JavaScript, storage and cookies, then loads the asset; the listener either ends the
 * flow through the callback or replies with the supplied info message.
 */
package ai.misarix.sdk.plug.view

import ai.misarix.sdk.core.R
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

internal class PlugWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {

    @SuppressLint("SetJavaScriptEnabled")
    fun initialize(message: String, onCompleted: () -> Unit) {
        // Without WEB_MESSAGE_LISTENER support no listener is added, so the page can neither
        // receive the message nor trigger onCompleted.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            val rules = setOf("*")
            // The page must use the same JavaScript object name as widget_object_id to reach this
            // listener.
            WebViewCompat.addWebMessageListener(
                this,
                context.getString(R.string.widget_object_id),
                rules
            ) { _, webMessage, sourceOrigin, isMainFrame, replyProxy ->
                // "Close" ends the flow; any other message is answered with the widget info, but
                // only to the local page itself (main frame, file: origin, reported as "null")
                val data = webMessage.data
                if (data != null && data == "Close") {
                    onCompleted.invoke()
                } else if (isMainFrame && sourceOrigin.toString() == "null") {
                    replyProxy.postMessage(message)
                }
            }
        }
        backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        CookieManager.allowFileSchemeCookies()
        webViewClient = WebViewClient()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // Loading comes last, so the listener and settings are already in place when the page's
        // scripts run.
        loadUrl("file:///android_asset/plug.html")
    }
}
