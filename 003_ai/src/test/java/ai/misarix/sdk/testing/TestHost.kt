package ai.misarix.sdk.testing

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.FeatureConfiguration
import android.content.Context
import android.os.Looper
import backend.BackendStandIn
import com.userexperior.UserExperior
import java.nio.file.Paths
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test host: the backend stand-in on the API hosts' port, and waiting for the SDK's background work. */
object TestHost {
    const val APP_ID = "app-test-1"

    val context: Context get() = RuntimeEnvironment.getApplication()

    private var running: BackendStandIn? = null

    /**
     * The backend stand-in on 127.0.0.1:443, where the test JVM resolves every API host. Started
     * once per JVM from within a test, after Robolectric has put Conscrypt first among the
     * security providers, and kept, since the SDK's HTTP client keeps its connections.
     */
    fun backend(): BackendStandIn = running
        ?: BackendStandIn.start(443, Paths.get(System.getProperty("test.tls.dir")), APP_ID).also { running = it }

    /**
     * Forgets what a process keeps in memory (state, registered tasks, fetched data) but keeps the
     * app's stored data, as when the app is started again. Objects the SDK builds once per process
     * (its HTTP client, cipher, storage) are kept, with the preferences they were given.
     */
    fun restartProcess() {
        awaitTrue("the SDK's queued work") { !taskLoopRunning() }
        UserExperior.reset()
        SdkRegistry.taskRegistry.clear()
        MisaRix.state = SdkState.UNINITIALIZED
        SdkRegistry.taskDispatcher.state = SdkState.UNINITIALIZED
        SdkRegistry.plugSettings = null
        SdkRegistry.revUser = null
        SdkRegistry.plugWidgetRef = null
        SdkRegistry.pendingQueue.clear()
    }

    fun taskLoopRunning(): Boolean {
        val loop = SdkRegistry.taskQueue
        return loop.javaClass.getDeclaredField("running").apply { isAccessible = true }.getBoolean(loop)
    }

    /** Configures the SDK with [APP_ID] and waits for the anonymous user it identifies. */
    fun configureAndIdentify(features: FeatureConfiguration = FeatureConfiguration(autoStartRecording = false)) {
        MisaRix.configure(context, APP_ID, features)
        awaitTrue("anonymous identification") { MisaRix.isUserIdentified() }
    }

    /** A push payload whose item has the given type, id and target. */
    fun pushPayload(type: String, id: String, target: String? = null): String =
        """{"notification_id":"n-1","actor":{"id":"dev-1","display_name":"Agent","type":"dev_user","id_v1":null},
            "state":"unread","type":"timeline_comment","title":"New reply","body":"Hello",
            "item":{"id":"$id","type":"$type"${target?.let { ",\"target\":\"$it\"" } ?: ""}}}"""

    /** Runs the main looper until the condition holds, failing after the timeout. */
    fun awaitTrue(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
