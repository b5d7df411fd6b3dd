package example

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.plug.activity.PlugActivity
import ai.misarix.sdk.testing.ShadowWebViewCompat
import ai.misarix.sdk.testing.ShadowWebViewFeature
import ai.misarix.sdk.testing.TestHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Runs the example app under Robolectric (the SDK's Android host here) against the backend
 * stand-in, and prints what the app and the backend see after each step. Not a test: started by
 * `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWebViewFeature::class, ShadowWebViewCompat::class])
class ExampleAppRun {
    @Test
    fun run() {
        val backend = TestHost.backend()
        backend.addAppId(ExampleActivity.APP_ID)
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

        // Step: configure (in onCreate); the SDK identifies an anonymous user.
        TestHost.awaitTrue("configure") { MisaRix.isUserIdentified() }
        println("[example] configure: ${activity.status()}")
        println("[example] backend requests: ${backend.requests().map { "${it["path"]} ${it["status"]}" }}")

        // Step: identify the app's user.
        val userFetches = backend.requestCount("internal/rev-users.self.get")
        activity.signIn("example-user", "Example User")
        // The SDK fetches the rev user once it holds the new user's token.
        TestHost.awaitTrue("identify") { backend.requestCount("internal/rev-users.self.get") > userFetches }
        println("[example] identify: ${activity.status()}, backend user: ${backend.user(ExampleActivity.APP_ID, "example-user")}")

        // Step: track an event.
        activity.checkout(3)
        TestHost.awaitTrue("event") { backend.events("example-user").isNotEmpty() }
        println("[example] track event: backend events: ${backend.events("example-user")}")

        // Step: register a push device.
        activity.onNewPushToken("example-push-token")
        TestHost.awaitTrue("push device") { backend.devices("example-user").isNotEmpty() }
        println("[example] register push device: backend devices: ${backend.devices("example-user")}")

        // Step: open support; the page says it is ready and the widget hands it the session.
        activity.openSupport()
        val started = shadowOf(activity).nextStartedActivity
        val widget = Robolectric.buildActivity(PlugActivity::class.java, started).setup().get().plugWidget!!
        println("[example] open support: widget loads ${shadowOf(widget).lastLoadedUrl}")
        ShadowWebViewCompat.postFromPage(widget, "MisaRixPlug", "https://widget.sdkvendor.example", "ready")
        println("[example] open support: page got ${shadowOf(widget).lastEvaluatedJavascript}")

        // Step: log out; the device is unregistered and a new anonymous session starts.
        activity.signOut()
        TestHost.awaitTrue("logout") { backend.devices("example-user").isEmpty() }
        println("[example] logout: ${activity.status()}, backend devices of example-user: ${backend.devices("example-user")}")
    }
}
