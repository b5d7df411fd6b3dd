/*
 * Robolectric tests of lower-level rules, built directly without configuring the SDK: TaskQueue
 * retries and its error state, query parameters in request URLs, TaskValidator's parent and
 * precondition checks, push payload parsing, the support sheet loading before configuration,
 * session expiry and KeyStoreCipher.
 */
package ai.misarix.sdk

import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.Target
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.model.taskqueue.TaskContext
import ai.misarix.sdk.network.ApiUrlBuilder
import ai.misarix.sdk.network.HttpClientFactory
import ai.misarix.sdk.network.model.ApiRequest
import ai.misarix.sdk.plug.view.PlugSheetFragment
import ai.misarix.sdk.preferences.MisaRixPreferences
import ai.misarix.sdk.security.KeyStoreCipher
import ai.misarix.sdk.taskqueue.TaskQueue
import ai.misarix.sdk.taskqueue.TaskValidator
import ai.misarix.sdk.testing.ShadowWebViewCompat
import ai.misarix.sdk.testing.ShadowWebViewFeature
import ai.misarix.sdk.testing.TestHost
import ai.misarix.sdk.utils.PushNotificationParser
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.material.R as MaterialR
import io.ktor.http.URLBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun failingTaskIsTriedThreeTimesThenQueueEntersError() {
        var attempts = 0
        // The state is set to CONFIGURED by hand so the task can run at once.
        val queue = TaskQueue().apply { state = SdkState.CONFIGURED }
        // enqueue under runBlocking returns only after the attempts end, so a task that always
        // throws is seen running three times.
        runBlocking { queue.enqueue(Task(name = "always-fails") { attempts++; error("down") }) }
        assertEquals(3, attempts)
        assertEquals(SdkState.ERROR, queue.state)
        // In ERROR the queue hands out no task.
        assertNull(queue.nextExecutableTask())

        // Back in CONFIGURED a new task runs; its body sets attempts to -1, proving it ran.
        queue.state = SdkState.CONFIGURED
        runBlocking { queue.enqueue(Task(name = "always-fails") { attempts = -1 }) }
        assertEquals(-1, attempts)
    }

    @Test
    fun requestUrlCarriesTheQueryParameters() {
        val request = object : ApiRequest {
            override val path = "internal/items.list"
            override val accessToken: String? = null
            override val queryParams = mapOf("id" to listOf("a", "b"))
            override val body: Any? = null
        }
        val url = URLBuilder().apply { ApiUrlBuilder(HttpClientFactory(MisaRixPreferences(TestHost.context)), request)(this, this) }
        // Each value of a list becomes its own pair: id with a and b yields id=a&id=b.
        assertEquals("/internal/items.list?id=a&id=b", url.build().encodedPathAndQuery)
    }

    @Test
    fun childTaskWaitsForItsParentAndItsPrecondition() {
        val validator = TaskValidator()
        val parent = Task(name = "parent") {}
        val child = Task(name = "child", parentTask = parent, precondition = { it == SdkState.INITIALIZED }) {}
        // No parent in the set blocks the child, though INITIALIZED passes its precondition.
        assertFalse(validator.isExecutable(TaskContext(SdkState.INITIALIZED, emptySet(), child)))
        // The parent is present but CONFIGURED fails the precondition; only both together pass.
        assertFalse(validator.isExecutable(TaskContext(SdkState.CONFIGURED, setOf(parent), child)))
        assertTrue(validator.isExecutable(TaskContext(SdkState.INITIALIZED, setOf(parent), child)))

        // Running the task once makes it a failed parent, since its body throws.
        val failedParent = Task(name = "failed") { error("down") }.also { runBlocking { it.execute() } }
        val strictChild = Task(name = "strict", parentTask = failedParent, executeOnlyOnParentSuccess = true) {}
        // With executeOnlyOnParentSuccess a failed parent blocks the child even when present.
        assertFalse(validator.isExecutable(TaskContext(SdkState.INITIALIZED, setOf(failedParent), strictChild)))
    }

    @Test
    fun pushPayloadNamesTicketPartAndRejectsMalformedJson() {
        fun ticket(target: String) = TestHost.pushPayload("ticket", "TKT-1", target)
        assertEquals(SupportScreenPayload.Ticket("TKT-1", Target.DETAILS), PushNotificationParser.parsePushNotification(ticket("details")))
        // Any ticket target other than "details", here "other", falls back to DISCUSSION.
        assertEquals(SupportScreenPayload.Ticket("TKT-1", Target.DISCUSSION), PushNotificationParser.parsePushNotification(ticket("other")))
        // An article payload opens Home.
        assertEquals(SupportScreenPayload.Home, PushNotificationParser.parsePushNotification(TestHost.pushPayload("article", "art-1")))
        assertThrows(Exception::class.java) { PushNotificationParser.parsePushNotification("{not json") }
    }

    @Test
    @Config(shadows = [ShadowWebViewFeature::class, ShadowWebViewCompat::class])
    fun bottomSheetRestoredBeforeConfigureLoadsWithoutSession() {
        // No configure call is made before the sheet is shown.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.setTheme(MaterialR.style.Theme_MaterialComponents_DayNight_NoActionBar)
        val sheet = PlugSheetFragment()
        sheet.show(host.supportFragmentManager, "restored")
        // Idling the main looper lets the fragment create its view and WebView.
        shadowOf(Looper.getMainLooper()).idle()
        // The page posting "ready" on the MisaRixPlug channel makes the sheet answer with a
        // script.
        ShadowWebViewCompat.postFromPage(sheet.widget!!, "MisaRixPlug", "https://widget.sdkvendor.example", "ready")
        // Backslashes are stripped so escaped quotes match the plain fragments below.
        val script = shadowOf(sheet.widget!!).lastEvaluatedJavascript!!.replace("\\", "")
        // Without a configuration the script carries no support id, a null session token and the
        // light theme.
        for (part in listOf(""""support_id":""""", """"session_token":null""", """"theme":"light"""")) {
            assertTrue("$part in $script", script.contains(part))
        }
    }

    @Test
    fun sessionExpiresTenMinutesEarlyUnlessMarkedEndless() {
        val preferences = MisaRixPreferences(TestHost.context)
        val nowSeconds = System.currentTimeMillis() / 1000
        preferences.setExpireDate(nowSeconds + 3600)
        assertFalse(preferences.isExpired())
        // 300 seconds ahead already counts as expired, unlike an hour ahead; -1 never expires.
        preferences.setExpireDate(nowSeconds + 300)
        assertTrue(preferences.isExpired())
        preferences.setExpireDate(-1)
        assertFalse(preferences.isExpired())
    }

    @Test
    fun cipherRefusesTamperedDataAndUnknownKeys() {
        val cipher = KeyStoreCipher.getInstance()
        val encrypted = cipher.encrypt("secret", "ALIAS")!!
        assertEquals("secret", cipher.decrypt(encrypted, "ALIAS"))
        // Changing the last byte of the decoded data makes decryption return null rather than
        // throw.
        val bytes = android.util.Base64.decode(encrypted, android.util.Base64.DEFAULT).also { it[it.size - 1] = (it.last() + 1).toByte() }
        assertNull(cipher.decrypt(android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT), "ALIAS"))
        // A different alias, or the same one after clear, cannot decrypt either.
        assertNull(cipher.decrypt(encrypted, "OTHER"))
        cipher.clear("ALIAS")
        assertNull(cipher.decrypt(encrypted, "ALIAS"))
    }
}
