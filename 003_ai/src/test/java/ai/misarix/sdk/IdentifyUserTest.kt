package ai.misarix.sdk

import ai.misarix.sdk.model.Identity
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.UserInfo
import ai.misarix.sdk.security.KeyStoreCipher
import ai.misarix.sdk.testing.TestHost
import ai.misarix.sdk.testing.TestHost.APP_ID
import ai.misarix.sdk.testing.TestHost.awaitTrue
import backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdentifyUserTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun configure() {
        backend = TestHost.backend()
        TestHost.restartProcess()
        MisaRix.configure(TestHost.context, APP_ID)
        awaitTrue("anonymous identification") { MisaRix.isUserIdentified() }
    }

    private fun currentUserRef() = backend.userRefForToken(SdkRegistry.configuration.accessToken)

    @Test
    fun unverifiedUserIsIdentifiedAndRestoredAfterRestart() {
        MisaRix.identifyUnverifiedUser(Identity("user-42", userInfo = UserInfo(displayName = "Ada")))
        awaitTrue("identified user") { currentUserRef() == "user-42" && SdkRegistry.revUser?.displayName == "Ada" }
        assertEquals("Ada", backend.user(APP_ID, "user-42")["display_name"])
        val token = SdkRegistry.configuration.accessToken

        TestHost.restartProcess()
        MisaRix.configure(TestHost.context, APP_ID)
        awaitTrue("restored session") { MisaRix.isUserIdentified() }
        assertEquals(token, SdkRegistry.configuration.accessToken)
        assertEquals("user-42", (SdkRegistry.configuration.userContext as UserContext.Identified).identification.userId)
    }

    @Test
    fun expiringSessionIsRenewedAfterAuthorizedCall() {
        val token = SdkRegistry.configuration.accessToken
        // The preferences the HTTP client checks (the first ones of this test JVM, see TestHost.restartProcess).
        SdkRegistry.networkClient.preferences.setExpireDate(System.currentTimeMillis() / 1000 + 60)
        MisaRix.trackEvent("ping", hashMapOf())
        awaitTrue("renewed session") { SdkRegistry.configuration.accessToken != token }
        assertEquals(currentUserRef(), backend.userRefForToken(token))
    }

    @Test
    fun blankUserIdIsRefusedAndNothingIsSent() {
        val identifyCalls = backend.requestCount("internal/rev-users.identify")
        val userContext = SdkRegistry.configuration.userContext
        MisaRix.identifyUnverifiedUser(Identity("  "))
        Thread.sleep(300)
        assertEquals(identifyCalls, backend.requestCount("internal/rev-users.identify"))
        assertEquals(userContext, SdkRegistry.configuration.userContext)
    }

    @Test
    fun verifiedUserSessionTokenIsStoredEncrypted() {
        MisaRix.identifyVerifiedUser("verified-1", "app-session-token")
        awaitTrue("verified user") { SdkRegistry.configuration.userContext is UserContext.Verified }
        assertTrue(MisaRix.isUserIdentified())
        assertEquals("app-session-token", SdkRegistry.configuration.accessToken)
        val stored = SdkRegistry.preferences.getPreferences().getString("SESSION_TOKEN", null)!!
        assertNotEquals("app-session-token", stored)
        assertEquals("app-session-token", KeyStoreCipher.getInstance().decrypt(stored, "SESSION_TOKEN_KEY"))
    }

    @Test
    fun anonymousUserIsIdentifiedByGivenId() {
        @Suppress("DEPRECATION")
        MisaRix.identifyAnonymousUser("anon-7")
        awaitTrue("anonymous user") { currentUserRef() == "anon-7" }
        assertEquals(UserContext.Anonymous("anon-7"), SdkRegistry.configuration.userContext)
    }

    @Test
    fun updateUserSendsNewTraitsWithoutOrganization() {
        MisaRix.identifyUnverifiedUser(Identity("user-43", userInfo = UserInfo(displayName = "Old")))
        awaitTrue("identified user") { currentUserRef() == "user-43" }
        MisaRix.updateUser(Identity("user-43", organizationId = "org-1", userInfo = UserInfo(displayName = "New", email = "new@example.test")))
        awaitTrue("updated traits") { backend.user(APP_ID, "user-43")["display_name"] == "New" }
        assertEquals("new@example.test", backend.user(APP_ID, "user-43")["email"])
        assertNull(backend.user(APP_ID, "user-43")["org_ref"])
        awaitTrue("refreshed rev user") { SdkRegistry.revUser?.displayName == "New" }
    }
}
