/*
 * Drives the SDK's support screen under Robolectric, with shadows standing in for the WebView
 * message bridge and feature check so the test can play the page's side. Each test starts from a
 * restarted process with the backend up, configures and identifies the user where needed, and
 * opens support in one of several ways: an activity, a bottom sheet, a push notification, a queued
 * conversation or the floating button. It then posts page messages and reads back the last script
 * the SDK evaluated in the WebView. Because assertions read only that last script and the shared
 * pending queue, a message must be posted before the script it triggers is checked.
 */
package ai.misarix.sdk

import ai.misarix.sdk.core.R
import ai.misarix.sdk.environment.ProdEnvironment
import ai.misarix.sdk.model.ArticleSearchFilter
import ai.misarix.sdk.model.ArticleSearchFilterOperand
import ai.misarix.sdk.model.ArticleSearchFilters
import ai.misarix.sdk.model.FeatureConfiguration
import ai.misarix.sdk.model.FilterOperator
import ai.misarix.sdk.model.FilterValueType
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.plug.activity.PlugActivity
import ai.misarix.sdk.plug.view.PlugFloatingActionButton
import ai.misarix.sdk.plug.view.PlugSheetFragment
import ai.misarix.sdk.plug.view.PlugWidget
import ai.misarix.sdk.support.OnConversationStart
import ai.misarix.sdk.support.SupportListener
import ai.misarix.sdk.testing.ShadowWebViewCompat
import ai.misarix.sdk.testing.ShadowWebViewFeature
import ai.misarix.sdk.testing.TestHost
import ai.misarix.sdk.testing.TestHost.APP_ID
import ai.misarix.sdk.testing.TestHost.awaitTrue
import android.app.Application
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.ContextThemeWrapper
import android.webkit.WebResourceRequest
import androidx.fragment.app.FragmentActivity
import com.google.android.material.R as MaterialR
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * postFromPage fails unless the widget registered a web message listener under the bridge name,
 * which these shadows record.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWebViewFeature::class, ShadowWebViewCompat::class])
class SupportWidgetTest {
    /**
     * Every post claims this origin, and the shadow rejects it unless it matches one of the
     * widget's allowed origin rules.
     */
    private val origin = "https://widget.sdkvendor.example"
    private val filters = ArticleSearchFilters(widgetSearch = ArticleSearchFilter(FilterOperator.AND, emptyList()))
    /**
     * Holds double quotes and a backslash, so the test can check that the value survives escaping
     * into the evaluated script.
     */
    private val quotedValue = """say "hi" \ there"""

    @Before
    fun freshProcess() {
        // The backend starts once per JVM and is reused, and restartProcess clears in-memory SDK
        // state while keeping stored data, so every test begins uninitialized.
        TestHost.backend()
        TestHost.restartProcess()
    }

    /** Opens the activity that the SDK started, as the system would. */
    private fun openStartedPlugActivity(): PlugActivity {
        // Fails if no activity was started or a different one was started.
        val started = shadowOf(TestHost.context as Application).nextStartedActivity
        assertEquals(PlugActivity::class.java.name, started.component?.className)
        // setup runs create, start and resume, so plugWidget is available to the caller.
        return Robolectric.buildActivity(PlugActivity::class.java, started).setup().get()
    }

    private fun PlugWidget.post(data: String) = ShadowWebViewCompat.postFromPage(this, "MisaRixPlug", origin, data)

    /**
     * Gives an empty string before any evaluation, so the string checks fail instead of throwing.
     */
    private val PlugWidget.lastScript: String get() = shadowOf(this).lastEvaluatedJavascript ?: ""

    @Test
    fun supportActivityLoadsWidgetAndHandsSessionToPage() {
        TestHost.configureAndIdentify(FeatureConfiguration(autoStartRecording = false, enableSupportChatStreaming = true,
            supportWidgetArticleSearchFilters = ArticleSearchFilters(ArticleSearchFilter(FilterOperator.AND,
                listOf(ArticleSearchFilterOperand("tag", FilterOperator.OR, listOf(quotedValue), FilterValueType.PART))))))
        MisaRix.showSupport(TestHost.context)
        val widget = openStartedPlugActivity().plugWidget!!
        assertEquals(ProdEnvironment.url, shadowOf(widget).lastLoadedUrl)

        // A plain "ready" message makes the SDK send the initialize message with the session and
        // configuration.
        widget.post("ready")
        val script = widget.lastScript
        assertTrue(script, script.startsWith("MisaRixPlug.onmessage('") && script.contains("initialize_plug_sdk"))
        val sessionToken = SdkRegistry.configuration.accessToken!!
        for (part in listOf("support_id", APP_ID, sessionToken, "enable_streaming", "article_search_filters")) {
            assertTrue("$part in $script", script.contains(part))
        }
        // The page reads the values back whole, quotes and backslashes included
        val literal = Regex("""\\(.)""").replace(script.substringAfter("('").substringBeforeLast("')")) { it.groupValues[1] }
        // The message's data field is itself a JSON string, so it is parsed twice.
        val page = JSONObject(JSONObject(literal).getString("data"))
        assertEquals(quotedValue, page.getJSONObject("article_search_filters").getJSONObject("widgetSearch")
            .getJSONArray("operands").getJSONObject(0).getJSONArray("value").getString(0))

        // When the page is ready and nothing is queued, the plain openWidget message follows.
        widget.post("""{"type":"ON_PLUG_WIDGET_READY"}""")
        assertEquals("""MisaRixPlug.onmessage('{"type":"openWidget"}')""", widget.lastScript)
    }

    @Test
    fun supportOpensNothingBeforeIdentification() {
        MisaRix.showSupport(TestHost.context)
        // Without configure and identify, showSupport starts no activity.
        assertNull(shadowOf(TestHost.context as Application).nextStartedActivity)
    }

    @Test
    fun dialogModeShowsBottomSheet() {
        TestHost.configureAndIdentify(FeatureConfiguration(autoStartRecording = false, prefersDialogMode = true))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.setTheme(MaterialR.style.Theme_MaterialComponents_DayNight_NoActionBar)
        MisaRix.showSupport(host)
        // Idling the main looper lets the fragment transaction run, so the sheet can be found by
        // tag.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = host.supportFragmentManager.findFragmentByTag("SupportBottomSheet") as PlugSheetFragment
        assertEquals(R.style.MisaRixBottomSheetStyle, sheet.theme)
        assertTrue(sheet.dialog!!.isShowing)
        assertEquals(ProdEnvironment.url, shadowOf(sheet.widget!!).lastLoadedUrl)
    }

    @Test
    fun queuedConversationIsOpenedWhenPageIsReady() {
        TestHost.configureAndIdentify()
        MisaRix.createSupportConversation(TestHost.context, "Hello there")
        // With no page yet, the request waits in the shared pending queue, and page readiness
        // drains it into an openWidget call.
        assertEquals(SupportScreenPayload.CreateConversation("Hello there"), SdkRegistry.pendingQueue.peek())
        val widget = openStartedPlugActivity().plugWidget!!

        widget.post("""{"type":"ON_PLUG_WIDGET_READY"}""")
        assertEquals("""window.plugSDK.openWidget("create_conversation", "Hello there")""", widget.lastScript)
        assertTrue(SdkRegistry.pendingQueue.isEmpty())
    }

    @Test
    fun openWidgetFollowsPushThemeFiltersEventsAndLinks() {
        TestHost.configureAndIdentify()
        MisaRix.showSupport(TestHost.context)
        val activity = openStartedPlugActivity()
        val widget = activity.plugWidget!!

        MisaRix.processPushNotification(TestHost.context, TestHost.pushPayload("conversation", "conv-9"))
        // The push is handled asynchronously, so the test polls the main looper until navigation
        // appears in the script.
        awaitTrue("navigation") { widget.lastScript.contains("conversations_view") }
        assertTrue(SdkRegistry.pendingQueue.isEmpty())

        MisaRix.updateTheme(MisaRixTheme.DARK)
        assertEquals("""window.plugSDK.toggleTheme("dark")""", widget.lastScript)
        // The chosen theme is also stored under PLUG_THEME, and preferring the system theme then
        // overrides it in the page.
        assertEquals("dark", SdkRegistry.preferences.getPreferences().getString("PLUG_THEME", null))
        MisaRix.setShouldPreferSystemTheme(true)
        assertEquals("""window.plugSDK.toggleTheme("system")""", widget.lastScript)

        MisaRix.updateFeatureConfiguration(TestHost.context, FeatureConfiguration(supportWidgetArticleSearchFilters = filters))
        assertTrue(widget.lastScript.contains("update_article_search_filters"))

        val events = mutableListOf<SupportListener>()
        MisaRix.onSupportEventListener { events += it }
        // A conversation message with an id yields one OnConversationStart, while the bare one
        // that follows yields none.
        widget.post("conversation conv-1")
        widget.post("conversation")
        assertEquals(listOf<SupportListener>(OnConversationStart(conversationId = "conv-1")), events)

        val links = mutableListOf<String>()
        MisaRix.setInAppLinkHandler { links += it }
        MisaRix.setShouldDismissModalsOnOpenLink(true)
        // Returning true keeps the WebView from loading the link. The link goes to the in-app
        // handler and, with dismissal on, the activity finishes.
        assertTrue(widget.webViewClient.shouldOverrideUrlLoading(widget, request("https://docs.example.com/a")))
        assertEquals(listOf("https://docs.example.com/a"), links)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun floatingButtonStylesItselfAndOpensSupport() {
        TestHost.configureAndIdentify()
        val context = ContextThemeWrapper(TestHost.context, MaterialR.style.Theme_MaterialComponents_DayNight_NoActionBar)
        val button = PlugFloatingActionButton(context, Robolectric.buildAttributeSet().build())
        assertNotNull(button.drawable)
        // With no attributes, the button gets a default icon and a black background tint.
        assertEquals(Color.BLACK, button.backgroundTintList!!.defaultColor)

        button.performClick()
        // Clicking only starts the activity, and the helper asserts that it is the support
        // activity.
        openStartedPlugActivity()
    }

    /**
     * A minimal main-frame GET request with a gesture, which is enough for
     * shouldOverrideUrlLoading.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
