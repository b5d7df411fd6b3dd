/*
 * Holds the SDK's shared state in one process-wide object: configuration, preferences, the current
 * user, a queue of support screens, link-handling flags and the task queue machinery. A single
 * network client is built lazily from the preferences and shared by every use case and by
 * analytics. Preferences must therefore be assigned before the client, any use case, analytics or
 * the session token store is first read. Executors and the IO coroutine processor are created
 * lazily on first access.
 */
package ai.misarix.sdk

import ai.misarix.sdk.environment.Environment
import ai.misarix.sdk.executors.ConfigurationExecutor
import ai.misarix.sdk.executors.DefaultConfigurationExecutor
import ai.misarix.sdk.executors.DefaultIdentificationExecutor
import ai.misarix.sdk.executors.DefaultPushNotificationExecutor
import ai.misarix.sdk.executors.DefaultRecordingExecutor
import ai.misarix.sdk.executors.DefaultUpdateUserExecutor
import ai.misarix.sdk.executors.IdentificationExecutor
import ai.misarix.sdk.executors.PushNotificationExecutor
import ai.misarix.sdk.executors.RecordingExecutor
import ai.misarix.sdk.executors.UpdateUserExecutor
import ai.misarix.sdk.interfaces.Analytics
import ai.misarix.sdk.interfaces.State
import ai.misarix.sdk.interfaces.Support
import ai.misarix.sdk.interfaces.onRevUserChanged
import ai.misarix.sdk.interfaces.taskqueue.QueueProcessor
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.plug.PlugSettingsApiModel
import ai.misarix.sdk.model.revuser.RevUserApiModel
import ai.misarix.sdk.network.NetworkClient
import ai.misarix.sdk.network.usecase.IdentifyRevUserUseCase
import ai.misarix.sdk.network.usecase.RegisterDeviceTokenUseCase
import ai.misarix.sdk.network.usecase.RetrieveCurrentRevUserUseCase
import ai.misarix.sdk.network.usecase.RetrieveSDKSettingsUseCase
import ai.misarix.sdk.network.usecase.UnregisterDeviceUseCase
import ai.misarix.sdk.plug.view.PlugWidget
import ai.misarix.sdk.preferences.MisaRixPreferences
import ai.misarix.sdk.store.SessionTokenStore
import ai.misarix.sdk.support.MisaRixSupport
import ai.misarix.sdk.taskqueue.CoroutineProcessor
import ai.misarix.sdk.taskqueue.DefaultTaskValidator
import ai.misarix.sdk.taskqueue.TaskStore
import ai.misarix.sdk.utils.DefaultLogger
import ai.misarix.sdk.interfaces.MisaRixAnalytics

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import unnamed.DefaultQueueProcessor

internal object InternalSDK {
    /**
     * Reading this or preferences before assignment throws UninitializedPropertyAccessException.
     */
    internal lateinit var configuration: Configuration

    internal lateinit var preferences: MisaRixPreferences

    internal var revUser: RevUserApiModel? = null
        set(value) {
            // The value is stored before the callback runs, so onRevUserChanged reads the new
            // user; every assignment, including null or an unchanged value, triggers it.
            field = value
            onRevUserChanged(value)
        }

    /**
     * Yields null while preferences are unset, and lazy keeps the first result, so preferences
     * must be assigned before the first read.
     */
    internal val sessionTokenStore: SessionTokenStore? by lazy {
        if (!::preferences.isInitialized) {
            null
        } else {
            SessionTokenStore.getInstance(preferences)
        }
    }

    internal var environment: Environment = Environment.Production

    internal val identifyRevUserUseCase by lazy {
        IdentifyRevUserUseCase(client)
    }

    val retrieveCurrentRevUserUseCase by lazy {
        RetrieveCurrentRevUserUseCase(client)
    }

    internal val sdkSettingsUseCase by lazy {
        RetrieveSDKSettingsUseCase(client)
    }

    internal var plugSettings: PlugSettingsApiModel? = null

    /**
     * Built once on first access from preferences; all use cases and analytics reuse this
     * instance.
     */
    private val client: NetworkClient by lazy {
        NetworkClient(preferences)
    }

    /**
     * Because this uses a plain Job, a child coroutine failing with an exception cancels this
     * scope and its other children.
     */
    internal val scope = CoroutineScope(Job() + Dispatchers.Default)

    internal val analytics: Analytics by lazy {
        MisaRixAnalytics(client = client)
    }

    internal val support: Support by lazy {
        MisaRixSupport()
    }

    internal val registerDeviceTokenUseCase by lazy {
        RegisterDeviceTokenUseCase(client)
    }

    internal val unregisterDeviceUseCase by lazy {
        UnregisterDeviceUseCase(client)
    }

    /**
     * The weak reference lets the widget be garbage-collected while it is registered here.
     */
    private var plugWidgetRef: WeakReference<PlugWidget>? = null
    /**
     * Returns null once the widget has been cleared or collected, so callers must handle a missing
     * widget.
     */
    internal var plugWidget: PlugWidget?
        get() = plugWidgetRef?.get()
        set(value) {
            plugWidgetRef = if (value != null) {
                WeakReference(value)
            } else {
                null
            }
        }

    /**
     * Thread-safe FIFO, so payloads can be added and removed from different threads without
     * locking.
     */
    internal val navigationQueue = ConcurrentLinkedQueue<SupportScreenPayload>()

    internal var inAppLinkHandler: ((link: String) -> Unit)? = null
    internal var shouldDismissModalsOnOpenLink = false
    internal var isDialogModeEnabled = false

    internal var taskStore = TaskStore()

    /**
     * Starts UNINITIALIZED with an empty task queue and no executors, and is given a retry limit
     * of 3.
     */
    internal var queueProcessor: QueueProcessor =
        DefaultQueueProcessor(
            state = State.UNINITIALIZED,
            tasks = ConcurrentLinkedQueue(),
            executors = mutableSetOf(),
            validator = DefaultTaskValidator(),
            logger = DefaultLogger(),
            maxRetries = 3
        )

    /**
     * Each executor is created on first access and then reused.
     */
    internal val configurationExecutor: ConfigurationExecutor by lazy {
        DefaultConfigurationExecutor()
    }

    internal val identificationExecutor: IdentificationExecutor by lazy {
        DefaultIdentificationExecutor()
    }

    internal val updateUserExecutor: UpdateUserExecutor by lazy {
        DefaultUpdateUserExecutor()
    }

    internal val pushNotificationExecutor: PushNotificationExecutor by lazy {
        DefaultPushNotificationExecutor()
    }

    internal val recordingExecutor: RecordingExecutor by lazy {
        DefaultRecordingExecutor()
    }

    /**
     * Runs on Dispatchers.IO with its own Job, separate from scope above.
     */
    internal val coroutineProcessor by lazy {
        CoroutineProcessor(CoroutineScope(Job() + Dispatchers.IO))
    }
}
