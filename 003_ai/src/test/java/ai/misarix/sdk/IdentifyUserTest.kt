/*
 * Robolectric tests of the user identification calls, each from a fresh process that has
 * configured and identified through TestHost. They check the user the backend holds behind the
 * current access token, the identifier handed to the recording library, and what survives a
 * restart. tokenFromAppServer gets a verified user's token by calling the identify endpoint
 * directly, outside the SDK.
 */
package ai.misarix.sdk

import ai.misarix.sdk.model.FeatureConfiguration
import ai.misarix.sdk.model.Identity
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.UserInfo
import ai.misarix.sdk.security.KeyStoreCipher
import ai.misarix.sdk.testing.TestHost
import ai.misarix.sdk.testing.TestHost.APP_ID
import ai.misarix.sdk.testing.TestHost.awaitTrue
import backend.BackendStandIn
import com.userexperior.UserExperior
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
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
        TestHost.configureAndIdentify(FeatureConfiguration.default)
    }

    /**
     * Resolves the SDK's current access token to the backend's user ref, which is how these tests
     * tell who is signed in.
     */
    private fun currentUserRef() = backend.userRefForToken(SdkRegistry.configuration.accessToken)

    @Test
    fun unverifiedUserIsIdentifiedAndRestoredAfterRestart() {
        MisaRix.identifyUnverifiedUser(Identity("user-42", userInfo = UserInfo(displayName = "Ada")))
        // Waits until both the backend session and the refreshed rev user show the new user and
        // name.
        awaitTrue("identified user") { currentUserRef() == "user-42" && SdkRegistry.revUser?.displayName == "Ada" }
        assertEquals("Ada", backend.user(APP_ID, "user-42")["display_name"])
        assertEquals("user-42", UserExperior.getUserIdentifier())
        val token = SdkRegistry.configuration.accessToken

        // After a restart, configuring again restores the stored token and an Identified context
        // instead of starting anonymous.
        TestHost.restartProcess()
        TestHost.configureAndIdentify(FeatureConfiguration.default)
        assertEquals(token, SdkRegistry.configuration.accessToken)
        assertEquals("user-42", (SdkRegistry.configuration.userContext as UserContext.Identified).identification.userId)
    }

    @Test
    fun expiringSessionIsRenewedAfterAuthorizedCall() {
        val token = SdkRegistry.configuration.accessToken
        // The preferences the HTTP client checks (the first ones of this test JVM, see TestHost.restartProcess).
        SdkRegistry.networkClient.preferences.setExpireDate(System.currentTimeMillis() / 1000 + 60)
        MisaRix.trackEvent("ping", hashMapOf())
        // The renewed token differs from the old one, yet both map to the same user.
        awaitTrue("renewed session") { SdkRegistry.configuration.accessToken != token }
        assertEquals(currentUserRef(), backend.userRefForToken(token))
    }

    @Test
    fun blankUserIdIsRefusedAndNothingIsSent() {
        val identifyCalls = backend.requestCount("internal/rev-users.identify")
        val userContext = SdkRegistry.configuration.userContext
        // A user id of only spaces is refused before any request is made.
        MisaRix.identifyUnverifiedUser(Identity("  "))
        // Fixed wait so a wrongly queued identify call would show in the count.
        Thread.sleep(300)
        assertEquals(identifyCalls, backend.requestCount("internal/rev-users.identify"))
        assertEquals(userContext, SdkRegistry.configuration.userContext)
    }

    /** A token for that user, issued the way the app's own server gets one. */
    private fun tokenFromAppServer(userRef: String): String {
        // Posts the app id as setting_id and the user ref as JSON, then reads the reply's token
        // field; a reply without one makes !! throw.
        val connection = URL("https://api.sdkvendor.example/internal/rev-users.identify").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("""{"setting_id":"$APP_ID","user_ref":"$userRef"}""".toByteArray()) }
        val reply = connection.inputStream.use { it.readBytes().decodeToString() }
        return Json.parseToJsonElement(reply).jsonObject["token"]!!.jsonPrimitive.content
    }

    @Test
    fun verifiedUserSessionTokenIsStoredEncrypted() {
        val token = tokenFromAppServer("verified-1")
        MisaRix.identifyVerifiedUser("verified-1", token)
        awaitTrue("verified user's rev user") { SdkRegistry.revUser?.externalUid == "verified-1" }
        assertTrue(SdkRegistry.configuration.userContext is UserContext.Verified)
        assertTrue(MisaRix.isUserIdentified())
        assertEquals(token, SdkRegistry.configuration.accessToken)
        assertEquals("verified-1", UserExperior.getUserIdentifier())
        // The stored value is the cipher output, not the token, and decrypts under the
        // SESSION_TOKEN_KEY alias back to it.
        val stored = SdkRegistry.preferences.getPreferences().getString("SESSION_TOKEN", null)!!
        assertNotEquals(token, stored)
        assertEquals(token, KeyStoreCipher.getInstance().decrypt(stored, "SESSION_TOKEN_KEY"))
    }

    @Test
    fun anonymousUserIsIdentifiedByGivenId() {
        // The deprecated call sets an Anonymous context with the given id, which also becomes the
        // user ref and the library's identifier.
        @Suppress("DEPRECATION")
        MisaRix.identifyAnonymousUser("anon-7")
        awaitTrue("anonymous user") { currentUserRef() == "anon-7" }
        assertEquals(UserContext.Anonymous("anon-7"), SdkRegistry.configuration.userContext)
        assertEquals("anon-7", UserExperior.getUserIdentifier())
    }

    @Test
    fun updateUserSendsNewTraitsWithoutOrganization() {
        MisaRix.identifyUnverifiedUser(Identity("user-43", userInfo = UserInfo(displayName = "Old")))
        awaitTrue("identified user") { currentUserRef() == "user-43" }
        // The organization id given here is not sent: the backend's org_ref stays null while name
        // and email change.
        MisaRix.updateUser(Identity("user-43", organizationId = "org-1", userInfo = UserInfo(displayName = "New", email = "new@example.test")))
        awaitTrue("updated traits") { backend.user(APP_ID, "user-43")["display_name"] == "New" }
        assertEquals("new@example.test", backend.user(APP_ID, "user-43")["email"])
        assertNull(backend.user(APP_ID, "user-43")["org_ref"])
        // The SDK also refreshes its rev user with the new display name.
        awaitTrue("refreshed rev user") { SdkRegistry.revUser?.displayName == "New" }
    }
}
