package example

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.trackEvent
import ai.misarix.sdk.model.Identity
import ai.misarix.sdk.model.UserInfo
import ai.misarix.sdk.showSupport
import android.app.Activity
import android.os.Bundle

/**
 * An Activity of a host app that uses the SDK: it configures the SDK with its app id when created;
 * the app's other calls are its public methods, one a step.
 */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MisaRix.configure(this, APP_ID)
    }

    /** Step: the app's user signs in. */
    fun signIn(userId: String, name: String) {
        MisaRix.identifyUnverifiedUser(Identity(userId, userInfo = UserInfo(displayName = name)))
    }

    /** Step: the user buys something. */
    fun checkout(items: Int) {
        MisaRix.trackEvent("checkout", hashMapOf("items" to items.toString()))
    }

    /** Step: the app got a push token for this device. */
    fun onNewPushToken(token: String) {
        MisaRix.registerDeviceToken(this, token, DEVICE_ID)
    }

    /** Step: the user asks for help. */
    fun openSupport() {
        MisaRix.showSupport(this)
    }

    /** Step: the user signs out. */
    fun signOut() {
        MisaRix.logout(this, DEVICE_ID)
    }

    /** What the app can see of the SDK. */
    fun status(): String = "configured=${MisaRix.isConfigured()} identified=${MisaRix.isUserIdentified()}"

    companion object {
        const val APP_ID = "example-app"
        const val DEVICE_ID = "example-device"
    }
}
