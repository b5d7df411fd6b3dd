package ai.misarix.sdk.plug.view

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.utils.SdkLogger
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class PlugWebViewClient(
    private val widget: PlugWidget,
    private val onClose: () -> Unit
) : WebViewClient() {
    /**
     * Every navigation is intercepted and true is returned, so the WebView never loads a link
     * itself. A registered inAppLinkHandler receives the URL. Otherwise, only http and https links
     * open in an external app, and other schemes are ignored.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        SdkLogger.debug(widget.logTag, "Intercepting URL: ${request?.url}", false)

        val inAppLinkHandler = SdkRegistry.inAppLinkHandler
        if (inAppLinkHandler != null) {
            inAppLinkHandler(request?.url.toString())
        } else {
            widget.apply {
                when (request?.url?.scheme) {
                    "http", "https" -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(request!!.url.toString())
                        context.startActivity(intent)
                    }
                }
            }
        }
        // When set, following any link also shuts down and closes the widget.
        if (SdkRegistry.shouldDismissModalsOnOpenLink){
            widget.shutdownSdk()
            onClose()
        }
        return true
    }
}
