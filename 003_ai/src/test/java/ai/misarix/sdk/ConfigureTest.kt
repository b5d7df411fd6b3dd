/*
 * Robolectric tests of MisaRix.configure from a fresh process: a first start that identifies an
 * anonymous user and starts recording, a second start that reuses the stored session, and an
 * unknown app id. Configuration and identification run as queued tasks, so results are polled with
 * awaitTrue and backend request counts show which calls were made.
 */
package ai.misarix.sdk

import ai.misarix.sdk.interfaces.MisaRixInternal
import ai.misarix.sdk.model.FeatureConfiguration
import ai.misarix.sdk.testing.TestHost
import ai.misarix.sdk.testing.TestHost.APP_ID
import ai.misarix.sdk.testing.TestHost.awaitTrue
import backend.BackendStandIn
import com.userexperior.UserExperior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigureTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun freshProcess() {
        backend = TestHost.backend()
        TestHost.restartProcess()
    }

    @Test
    fun firstStartIdentifiesAnonymousUserAndStartsRecording() {
        assertFalse(MisaRix.isConfigured())
        MisaRix.configure(TestHost.context, APP_ID)
        // With no stored session, configure identifies an anonymous user, giving a token the
        // backend maps to a user ref.
        awaitTrue("anonymous identification") { MisaRix.isUserIdentified() }
        assertTrue(MisaRix.isConfigured())
        val token = SdkRegistry.configuration.accessToken!!
        assertNotNull(backend.userRefForToken(token))
        // Recording starts without an explicit call, and the library receives the configured app
        // id.
        awaitTrue("recording") { UserExperior.isRecording() }
        assertEquals(APP_ID, UserExperior.getAppId())

        // Turning frame capture off must change both the stored configuration and the recording
        // library.
        MisaRix.updateFeatureConfiguration(TestHost.context, FeatureConfiguration(enableFrameCapture = false))
        assertFalse(SdkRegistry.configuration.featureConfiguration.enableFrameCapture)
        assertFalse(UserExperior.isFrameCaptureEnabled())
    }

    @Test
    fun secondStartRestoresSavedSessionAndFetchesPlugSettings() {
        TestHost.configureAndIdentify(FeatureConfiguration.default)
        val token = SdkRegistry.configuration.accessToken
        // Counted before the restart; an unchanged count afterwards shows the stored token was
        // reused.
        val identifyCalls = backend.requestCount("internal/rev-users.identify")

        TestHost.restartProcess()
        MisaRix.configure(TestHost.context, APP_ID, FeatureConfiguration(autoStartRecording = false))
        // This second start also fetches plug settings, so both are awaited.
        awaitTrue("restored session") { MisaRix.isUserIdentified() && SdkRegistry.plugSettings != null }
        assertEquals(token, SdkRegistry.configuration.accessToken)
        assertEquals(identifyCalls, backend.requestCount("internal/rev-users.identify"))
        assertEquals(APP_ID, SdkRegistry.plugSettings!!.integrationKeys.first().key)
        assertFalse(SdkRegistry.configuration.featureConfiguration.autoStartRecording)

        // A second configure with the saved app id is ignored: no second restore or settings call
        val settingsCalls = backend.requestCount("internal/plug-settings.get")
        MisaRixInternal.applyConfiguration(TestHost.context, SdkRegistry.configuration)
        // Waits for the task loop to go idle so any settings request from the repeated
        // configuration is already counted.
        TestHost.awaitTrue("the second configure") { !TestHost.taskLoopRunning() }
        assertEquals(settingsCalls, backend.requestCount("internal/plug-settings.get"))
    }

    @Test
    fun unknownAppIdLeavesSdkConfiguredWithoutPlugSettings() {
        val identifyCalls = backend.requestCount("internal/rev-users.identify")
        MisaRix.configure(TestHost.context, "unknown-app")
        // Passes once identification was tried and configure finished, though identification
        // failed.
        awaitTrue("identify attempt") { backend.requestCount("internal/rev-users.identify") > identifyCalls && MisaRix.isConfigured() }
        assertFalse(MisaRix.isUserIdentified())
        assertNull(SdkRegistry.configuration.accessToken)
        assertNull(SdkRegistry.plugSettings)
    }
}
