package example

import ai.misarix.sdk.MisaRix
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

    /** What the app can see of the SDK. */
    fun status(): String = "configured=${MisaRix.isConfigured()} identified=${MisaRix.isUserIdentified()}"

    companion object {
        const val APP_ID = "example-app"
    }
}
