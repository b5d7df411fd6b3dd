/*
 * Robolectric tests that drive the public MisaRix analytics and recording calls and check what
 * reaches the backend and the UserExperior recording library. Each test starts from a fresh
 * process through TestHost, and most then call configureAndIdentify so a token and a user exist.
 * The SDK's work runs later on its task queue, so results are polled with awaitTrue or compared as
 * backend request counts.
 */
package ai.misarix.sdk

import ai.misarix.sdk.testing.TestHost
import ai.misarix.sdk.testing.TestHost.APP_ID
import ai.misarix.sdk.testing.TestHost.awaitTrue
import android.view.View
import backend.BackendStandIn
import com.userexperior.UserExperior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsAndRecordingTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun freshProcess() {
        backend = TestHost.backend()
        TestHost.restartProcess()
    }

    @Test
    fun trackedEventReachesBackendAndRecordingLibrary() {
        TestHost.configureAndIdentify()
        MisaRix.trackEvent("checkout", hashMapOf("items" to "3"))
        // trackEvent only enqueues, so the event reaches the backend later and must be polled for.
        awaitTrue("published event") { backend.events().any { it["name"] == "checkout" } }
        val event = backend.events().single { it["name"] == "checkout" }
        assertEquals(mapOf("items" to "3"), event["payload"])
        // The event's user_ref must be the user behind the current access token.
        assertEquals(backend.userRefForToken(SdkRegistry.configuration.accessToken), event["user_ref"])
        // The same name and payload reach the recording library exactly once; single() fails on
        // none or a duplicate.
        assertEquals(UserExperior.Event("checkout", mapOf("items" to "3")), UserExperior.getLoggedEvents().single())
    }

    @Test
    fun eventBeforeIdentificationIsNotSent() {
        // Baseline taken before any configuration, so the final equality proves neither event was
        // published.
        val published = backend.requestCount("internal/track-events.publish")
        MisaRix.trackEvent("too-early", hashMapOf())
        // An unknown app id lets configuration finish while identification fails, leaving the SDK
        // configured but without a user.
        MisaRix.configure(TestHost.context, "unknown-app")
        awaitTrue("configured without user") { MisaRix.isConfigured() && backend.requestCount("internal/rev-users.identify") > 0 }
        MisaRix.trackEvent("not-identified", hashMapOf())
        // A fixed wait gives any wrongly queued publish time to run before the count is compared.
        Thread.sleep(300)
        assertEquals(published, backend.requestCount("internal/track-events.publish"))
        assertTrue(UserExperior.getLoggedEvents().isEmpty())
    }

    @Test
    fun recordingCallsReachRecordingLibrary() {
        TestHost.configureAndIdentify()
        assertFalse(MisaRix.isRecording())
        MisaRix.startRecording(TestHost.context)
        awaitTrue("recording") { MisaRix.isRecording() }
        assertEquals(APP_ID, UserExperior.getAppId())
        // Waiting for the rev user lets queued identification finish before the synchronous checks
        // below.
        awaitTrue("rev user") { SdkRegistry.revUser != null }

        MisaRix.pauseRecording()
        assertFalse(MisaRix.isRecording())
        MisaRix.resumeRecording()
        assertTrue(MisaRix.isRecording())

        MisaRix.addSessionProperties(hashMapOf<String, String>("plan" to "pro"))
        assertEquals(mapOf("plan" to "pro"), UserExperior.getSessionProperties())
        MisaRix.clearSessionProperties()
        assertTrue(UserExperior.getSessionProperties().isEmpty())

        val view = View(TestHost.context)
        MisaRix.markSensitiveViews(listOf(view))
        assertEquals(setOf(view), UserExperior.getSensitiveViews())
        MisaRix.unmarkSensitiveViews(listOf(view))
        assertTrue(UserExperior.getSensitiveViews().isEmpty())

        MisaRix.trackScreenName("Cart")
        assertEquals(listOf("Cart"), UserExperior.getScreens())
        MisaRix.startTimer("load", hashMapOf())
        MisaRix.endTimer("load", hashMapOf("ok" to "1"))
        assertEquals("load", UserExperior.getEndedTimers().single().name())
        val error = IllegalStateException("boom")
        MisaRix.captureError(error, "cart")
        assertEquals(UserExperior.CapturedError(error, "cart"), UserExperior.getCapturedErrors().single())
        MisaRix.setDeviceLocation(48.1, 11.6)
        assertEquals(UserExperior.Location(48.1, 11.6), UserExperior.getDeviceLocation())
        MisaRix.configureRageTap(timeWindow = 1.5)
        // The time window of 1.5 reaches the library as 1500, a factor of a thousand.
        assertEquals(UserExperior.RageTap(3, 40, 1500), UserExperior.getRageTap())
        MisaRix.setAppFrameworkInfo(TestHost.context, "Flutter", "3.1")
        assertEquals(UserExperior.FrameworkInfo("Flutter", "3.1"), UserExperior.getAppFrameworkInfo())
        // The lowercase framework name is refused, while "Flutter" above is accepted.
        assertThrows(IllegalArgumentException::class.java) { MisaRix.setAppFrameworkInfo(TestHost.context, "flutter", "3.1") }

        // Stopping and resuming all monitoring toggles isMonitoringEnabled; stopRecording then
        // ends the recording started above.
        MisaRix.stopAllMonitoring()
        assertFalse(MisaRix.isMonitoringEnabled())
        MisaRix.resumeAllMonitoring()
        assertTrue(MisaRix.isMonitoringEnabled())
        MisaRix.stopRecording()
        assertFalse(MisaRix.isRecording())
    }
}
