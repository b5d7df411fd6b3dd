/*
 * Shows the support page in a WebView and exchanges messages with it in both directions.
 * loadWidget registers a web message listener limited to the origin of the environment URL, sets
 * up cookies, JavaScript and storage, and then loads the page. A "ready" message from the page
 * triggers sending the initialization JSON, and ON_PLUG_WIDGET_READY triggers draining
 * SdkRegistry.pendingQueue, or opening Home if the queue is empty. Commands go to the page through
 * evaluateJavascript, either as window.plugSDK calls or as JSON strings passed to
 * MisaRixPlug.onmessage. File uploads go from the chrome client to filePickerLauncher and come
 * back through onFilePickerResult.
 */
package ai.misarix.sdk.plug.view

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.core.R
import ai.misarix.sdk.model.ArticleSearchFilters
import ai.misarix.sdk.model.FeatureConfiguration
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.getScreenDescription
import ai.misarix.sdk.model.toJsonString
import ai.misarix.sdk.support.OnConversationStart
import ai.misarix.sdk.utils.SdkLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.userexperior.logging.LoggerManager
import com.userexperior.utilities.LoggingUtils
import java.lang.ref.WeakReference
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject

@Suppress("UNUSED")
public class PlugWidget
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : WebView(context, attrs, defStyleAttr) {
        internal val logTag = "MISARIX WEB"

        // Holds the callback of the one open file-chooser request. It is answered with null when a
        // newer request replaces it, answered and cleared by onFilePickerResult or by a failed
        // launch, and dropped in destroy.
        private var filePathCallback: ValueCallback<Array<Uri>?>? = null
        // Must be assigned before the page asks for a file. If it is still unset, the access
        // inside openFilePicker's try throws, and the request is answered with null.
        internal lateinit var filePickerLauncher: ActivityResultLauncher<Intent>
        // Set only when WEB_MESSAGE_LISTENER is supported. It names the JavaScript object the
        // listener was registered under, so destroy can remove it.
        private var widgetObjectId: String? = null

        /** Article search filters of the support page; a new value is sent to the loaded page. */
        internal var articleSearchFilters: ArticleSearchFilters? = null
            set(value) {
                // Every assignment dispatches a message, even one that repeats the current value.
                // For example, null sends {"type":"update_article_search_filters","data":null}.
                field = value
                dispatchMessage(buildJsonObject {
                    put("type", "update_article_search_filters")
                    put("data", value?.let { Json.encodeToJsonElement(it) } ?: JsonNull)
                }.toString())
            }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // While attached, this view is what PlugActivity's file picker callback and the
            // pending-queue drain reach through the registry. The weak reference does not keep the
            // view alive.
            SdkRegistry.plugWidgetRef = WeakReference(this)
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            // After this, PlugActivity drops any file picker result, because the registry
            // reference is null.
            SdkRegistry.plugWidgetRef = null
        }

        public fun toggleTheme(theme: MisaRixTheme) {
            // The themeName is inserted as a double-quoted string argument of the page's
            // toggleTheme call.
            evaluateJavascript("window.plugSDK.toggleTheme(\"${theme.themeName}\")", null)
        }

        internal fun onFilePickerResult(resultCode: Int, data: Intent?) {
            // Any result other than RESULT_OK, or a result with no data, becomes null, which the
            // WebView treats as a cancelled selection. ClipData is checked before the single data
            // URI, so picking three files yields an array of three URIs.
            val results = if (resultCode == Activity.RESULT_OK && data != null) {
                val clipData = data.clipData
                when {
                    clipData != null -> Array(clipData.itemCount) { i ->
                        clipData.getItemAt(i).uri
                    }
                    data.data != null -> arrayOf(data.data!!)
                    else -> null
                }
            } else null
            // The callback is answered once and then cleared, so a later result cannot reach a
            // request that was already handled.
            filePathCallback?.onReceiveValue(results)
            filePathCallback = null
        }

        override fun goBack() {
            // Back navigation is handed to the page's own handler instead of the WebView history.
            evaluateJavascript("window.plugSDK.goBack()", null)
        }

        @Suppress("DEPRECATION")
        override fun destroy() {
            // Clean up WebView-specific resources
            widgetObjectId?.let { id ->
                if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                    // The listener is removed before super.destroy() tears the WebView down.
                    WebViewCompat.removeWebMessageListener(this, id)
                }
                widgetObjectId = null
            }
            filePathCallback = null
            super.destroy()
        }

        internal fun loadWidget(
            plugJson: String,
            onCloseAction: () -> Unit
        ) {
            val widgetUrl = SdkRegistry.environment.url
            // Without this feature no listener is registered. The page still loads, but its ready,
            // conversation and close messages are never received.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                widgetObjectId = context.getString(R.string.widget_object_id)
                WebViewCompat.addWebMessageListener(
                    this, widgetObjectId!!, setOf(originOf(widgetUrl))
                ) { _, message, _, _, _ ->
                    val data = message.data?.let {
                        try {
                            JSONObject(it)
                        } catch (e: Exception) {
                            null
                        }
                    }

                    SdkLogger.info(logTag, "plugEvent: $data", true)
                    LoggerManager.getInstance().d(
                        "MISARIX SDK", LoggingUtils.getInstance()
                            .createMessage("PlugWidget", "plugEvent: $data")
                    )

                    when {
                        // Plain-text messages are matched before the JSON type checks.
                        message.data == "ready" -> {
                            val plugInitializationMessagePayload = buildJsonObject {
                                put("type", "initialize_plug_sdk")
                                // plugJson is added as a string value, so the data field carries
                                // the JSON text itself rather than a nested object.
                                put("data", plugJson)
                            }.toString()
                            dispatchMessage(plugInitializationMessagePayload)
                        }

                        message.data?.startsWith("conversation") == true -> {

                            // For example, "conversation abc123" gives "abc123". A message with no
                            // space gives null, and no event is sent.
                            val conversationId = message.data?.split(" ")
                                ?.getOrNull(1)

                            val supportEventHandler =
                                SdkRegistry.supportEventHolder

                            conversationId?.let {
                                supportEventHandler.onEvent(
                                    OnConversationStart(
                                        conversationId = it
                                    )
                                )
                            }
                        }

                        data.isPlugWidgetReady() -> {
                            // Dequeue pending screens and navigate to them,
                            // or fall back to Home when the queue is empty.
                            if (SdkRegistry.pendingQueue.isEmpty()) {
                                openScreen(SupportScreenPayload.Home)
                            } else {
                                // If no widget is registered, the queue is left as it is and no
                                // screen opens.
                                val contextWidget = SdkRegistry.plugWidgetRef?.get() ?: return@addWebMessageListener
                                while (SdkRegistry.pendingQueue.isNotEmpty()) {
                                    // The null check guards against the queue emptying between the
                                    // emptiness check and the dequeue.
                                    val nextScreen = SdkRegistry.pendingQueue.poll() as? SupportScreenPayload ?: break
                                    // Screens open in queue order. CreateConversation goes through
                                    // openCreateConversation so its prefilled message is kept.
                                    when (nextScreen) {
                                        is SupportScreenPayload.CreateConversation -> contextWidget.openCreateConversation(nextScreen.prefilledMessage)
                                        else -> contextWidget.openScreen(nextScreen)
                                    }
                                }
                            }
                        }

                        data.isPlugWidgetCloseButtonClicked() -> {
                            // The page is shut down before the close action runs. In PlugActivity,
                            // that action finishes the activity.
                            shutdownSdk()
                            onCloseAction()
                        }
                    }
                }
            }
            backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            CookieManager.allowFileSchemeCookies()
            // PlugWebViewClient intercepts every navigation, so links never load inside this view.
            webViewClient = PlugWebViewClient(widget = this, onClose = onCloseAction)
            webChromeClient = PlugWidgetChromeClient(this)
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
            }
            // The page is loaded last, so the listener, clients and settings are all in place
            // before it runs.
            loadUrl(widgetUrl)
        }

        private fun originOf(url: String): String {
            val uri = Uri.parse(url)
            val port = if (uri.port != -1) ":${uri.port}" else ""
            return "${uri.scheme}://${uri.host}$port"
        }

        /**
         * Opens a specific screen in the web view by dispatching an `openWidget` message.
         *
         * For every payload other than [SupportScreenPayload.Home], `activePage` is set to the
         * payload's `screenDescription` and `activePageOptions` to its JSON string.
         *
         * For [SupportScreenPayload.CreateConversation], [openCreateConversation] is used instead.
         */
        internal fun openScreen(payload: SupportScreenPayload) {
            val openWidgetMessage = buildJsonObject {
                put("type", "openWidget")
                // Home sends only the type, giving {"type":"openWidget"}.
                if (payload !is SupportScreenPayload.Home) {
                    put("activePage", payload.getScreenDescription())
                    put("activePageOptions", payload.toJsonString())
                }
            }.toString()
            dispatchMessage(openWidgetMessage)
        }

        // Convenience method to execute message on web.
        private fun dispatchMessage(message: String) {
            // The message text is placed between single quotes, so onmessage receives it as a
            // JavaScript string.
            val script = "MisaRixPlug.onmessage('$message')"
            SdkLogger.info(logTag, "executeOnMessage: $script", true)
            evaluateJavascript(script, null)
        }

        // Convenience method to execute shutdownSDK() on the web.
        internal fun shutdownSdk() {
            SdkLogger.debug(logTag, "shutdownSDK", true)
            evaluateJavascript("window.plugSDK.shutdownSDK()", null)
        }

        /**
         * Opens the create-conversation screen through `window.plugSDK.openWidget`, with the
         * message to prefill as a second argument when there is one.
         */
        internal fun openCreateConversation(prefilledMessage: String? = null) {
            // JsonPrimitive renders a quoted, escaped literal. For example, Hi "there" produces
            // openWidget("create_conversation", "Hi \"there\""), and null produces a call with one
            // argument.
            val message = prefilledMessage?.let { ", ${JsonPrimitive(it)}" } ?: ""
            evaluateJavascript("window.plugSDK.openWidget(\"create_conversation\"$message)", null)
        }

        private inner class PlugWidgetChromeClient(private val widget: PlugWidget) : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>?>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Any earlier unanswered request is answered with null first, so it is not left
                // waiting when the new one takes its place.
                this@PlugWidget.filePathCallback?.onReceiveValue(null)
                this@PlugWidget.filePathCallback = filePathCallback
                openFilePicker(widget)
                // Returning true tells the WebView that the callback will be answered by this
                // code.
                return true
            }
        }

        private fun openFilePicker(widget: PlugWidget) {
            // Asks for openable content of any MIME type, with multiple selection allowed, shown
            // through a system chooser titled "Select Files".
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "*/*"
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            try {
                widget.filePickerLauncher.launch(Intent.createChooser(intent, "Select Files"))
            } catch (e: Exception) {
                // If launching fails, including when filePickerLauncher was never assigned, the
                // request is cancelled with null.
                widget.filePathCallback?.onReceiveValue(null)
                widget.filePathCallback = null
            }
        }

        // A null object, or one without a "type" key, gives false.
        private fun JSONObject?.isPlugWidgetReady(): Boolean =
            this != null && has("type") &&
            this.getString("type") == "ON_PLUG_WIDGET_READY"

        private fun JSONObject?.isPlugWidgetCloseButtonClicked(): Boolean =
            this != null && has("type") &&
            this.getString("type") == "ON_PLUG_WIDGET_CLOSE_BUTTON_CLICKED"
    }

/**
 * Adds what the feature configuration gives the support page: chat streaming (left out when
 * disabled) and the article search filters.
 */
internal fun JsonObjectBuilder.putFeatureConfiguration(featureConfiguration: FeatureConfiguration?) {
    // Only true adds enable_streaming. False or a null configuration leaves the key out.
    if (featureConfiguration?.enableSupportChatStreaming == true) {
        put("enable_streaming", true)
    }
    // The filters are encoded as a nested JSON element, not as a string.
    featureConfiguration?.supportWidgetArticleSearchFilters?.let {
        put("article_search_filters", Json.encodeToJsonElement(it))
    }
}
