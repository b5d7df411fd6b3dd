/*
 * Robolectric tests of push device registration, push payload handling and logout, each from a
 * fresh process. The backend keeps each user's devices as a map from device id to push token,
 * polled with awaitTrue after every queued call. Logout is checked for unregistering, stopping
 * recording, clearing stored session entries and starting a new anonymous session.
 */
package ai.misarix.sdk

import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.plug.activity.PlugActivity
import ai.misarix.sdk.testing.TestHost
import ai.misarix.sdk.testing.TestHost.APP_ID
import ai.misarix.sdk.testing.TestHost.awaitTrue
import android.app.Application
import backend.BackendStandIn
import com.userexperior.UserExperior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushAndLogoutTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun freshProcess() {
        backend = TestHost.backend()
        TestHost.restartProcess()
    }

    private fun userRef() = backend.userRefForToken(SdkRegistry.configuration.accessToken)

    @Test
    fun deviceIsRegisteredAndUnregistered() {
        TestHost.configureAndIdentify()
        MisaRix.registerDeviceToken(TestHost.context, "push-token-1", "device-1")
        // registerDeviceToken takes the token before the device id, so device-1 maps to
        // push-token-1.
        awaitTrue("registered device") { backend.devices(userRef()) == mapOf("device-1" to "push-token-1") }
        MisaRix.registerDeviceToken(TestHost.context, "push-token-2", "device-2")
        // A second device adds an entry rather than replacing the first.
        awaitTrue("second device") { backend.devices(userRef()).size == 2 }

        // Unregistering by device id removes only that entry.
        MisaRix.unregisterDevice(TestHost.context, "device-1")
        awaitTrue("unregistered device") { backend.devices(userRef()) == mapOf("device-2" to "push-token-2") }
    }

    @Test
    fun pushPayloadQueuesNamedScreenAndShowsSupport() {
        TestHost.configureAndIdentify()
        MisaRix.processPushNotification(TestHost.context, TestHost.pushPayload("conversation", "conv-9"))
        // The conversation payload queues its screen for the support view.
        awaitTrue("queued screen") { SdkRegistry.pendingQueue.isNotEmpty() }
        assertEquals(SupportScreenPayload.Conversation("conv-9"), SdkRegistry.pendingQueue.peek())
        // Robolectric's shadow records the started activity, which must be PlugActivity.
        val started = shadowOf(TestHost.context as Application).nextStartedActivity
        assertEquals(PlugActivity::class.java.name, started.component?.className)
    }

    @Test
    fun logoutUnregistersDeviceAndClearsSession() {
        TestHost.configureAndIdentify()
        // Captured before logout, since logout replaces the token and user.
        val user = userRef()
        val token = SdkRegistry.configuration.accessToken
        MisaRix.registerDeviceToken(TestHost.context, "push-token-1", "device-1")
        awaitTrue("registered device") { backend.devices(user).isNotEmpty() }
        MisaRix.startRecording(TestHost.context)
        awaitTrue("recording") { UserExperior.isRecording() }
        MisaRix.setInAppLinkHandler { }

        MisaRix.logout(TestHost.context, "device-1")
        // The device list of the old user empties, so logout unregistered the given device.
        awaitTrue("unregistered device") { backend.devices(user).isEmpty() }
        assertFalse(UserExperior.isRecording())
        assertNull(SdkRegistry.inAppLinkHandler)
        // Both the session token and rev user id entries are removed from storage.
        val prefs = SdkRegistry.preferences.getPreferences()
        assertNull(prefs.getString("SESSION_TOKEN", null))
        assertNull(prefs.getString("REV_USER_ID", null))
        // The configuration is applied again, with no user: a new anonymous session starts.
        awaitTrue("new session") { MisaRix.isUserIdentified() && SdkRegistry.configuration.accessToken != null }
        assertNotEquals(token, SdkRegistry.configuration.accessToken)
        assertNotEquals(user, userRef())
    }

    @Test
    fun logoutBeforeConfigureOnlyLogs() {
        // Baseline so the equality below proves logout before configure sent no unregister
        // request.
        val unregisterCalls = backend.requestCount("internal/push-devices.unregister")
        MisaRix.logout(TestHost.context, "device-1")
        Thread.sleep(300)
        assertFalse(MisaRix.isConfigured())
        assertEquals(unregisterCalls, backend.requestCount("internal/push-devices.unregister"))
    }
}
