package ai.misarix.sdk

import ai.misarix.sdk.environment.Environment
import ai.misarix.sdk.environment.ProdEnvironment
import ai.misarix.sdk.executors.DefaultConfigurationExecutor
import ai.misarix.sdk.executors.DefaultUpdateUserExecutor
import ai.misarix.sdk.executors.PushNotificationExecutor
import ai.misarix.sdk.executors.RecordingExecutor
import ai.misarix.sdk.executors.UserIdentifier
import ai.misarix.sdk.interfaces.ScopedUseCases
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.SupportWidgetTheme
import ai.misarix.sdk.model.plug.PlugSettingsApiModel
import ai.misarix.sdk.model.revuser.RevUserApiModel
import ai.misarix.sdk.network.HttpClientFactory
import ai.misarix.sdk.network.usecase.IdentifyRevUserUseCase
import ai.misarix.sdk.network.usecase.PlugSettingsUseCase
import ai.misarix.sdk.network.usecase.RegisterDeviceTokenUseCase
import ai.misarix.sdk.network.usecase.RevOrgSelfGetUseCase
import ai.misarix.sdk.network.usecase.RevUserUseCase
import ai.misarix.sdk.network.usecase.UnregisterDeviceUseCase
import ai.misarix.sdk.preferences.MisaRixPreferences
import ai.misarix.sdk.preferences.PreferenceStore
import ai.misarix.sdk.security.KeyStoreCipher
import ai.misarix.sdk.store.SdkStorage
import ai.misarix.sdk.support.SupportEventHandler
import ai.misarix.sdk.taskqueue.TaskLoop
import ai.misarix.sdk.taskqueue.TaskQueue
import ai.misarix.sdk.taskqueue.TaskRegistry

import ai.misarix.sdk.plug.view.PlugWidget

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Internal service container for SDK dependencies.
 *
 * Provides lazy-initialized singleton instances of SDK components.
 * Uses Kotlin lazy for thread-safe, on-demand initialization.
 */
internal object SdkRegistry {

    // Weakly held widget that is currently open
    internal var plugWidgetRef: WeakReference<PlugWidget>? = null

    // Events queued until they can be handled
    internal val pendingQueue: ConcurrentLinkedQueue<Any> = ConcurrentLinkedQueue()

    // Handler for the links the widget opens
    internal var inAppLinkHandler: ((String) -> Unit)? = null

    // State flags
    internal var shouldDismissModalsOnOpenLink: Boolean = false
    /**
     * These are plain fields with no synchronization or volatile.
     */
    internal var prefersDialogMode: Boolean = false

    // ==================== Core Dependencies ====================
    // Must be initialized in configure

    /** Internal configuration, set during configure. */
    internal lateinit var configuration: Configuration

    /** Preferences storage, set during configure. */
    internal lateinit var preferences: MisaRixPreferences

    /** The current configuration, or null before configure. */
    internal val configurationOrNull: Configuration?
        get() = if (this::configuration.isInitialized) configuration else null

    /** The current preferences, or null before configure. */
    internal val preferencesOrNull: MisaRixPreferences?
        get() = if (this::preferences.isInitialized) preferences else null

    /** Configuration captured on first access; throws if not yet configured. */
    internal val sdkConfiguration: Configuration? by lazy {
        // A throw is not cached, so an access after configure succeeds. Once read, the value is
        // kept, and a later reassignment of configuration is not seen here.
        configuration.takeIf { ::configuration.isInitialized }
    }

    /** Preferences captured on first access; throws if not yet configured. */
    internal val preferenceStore: PreferenceStore? by lazy {
        // As with sdkConfiguration, the first successful read is kept for the life of the process.
        preferences.takeIf { ::preferences.isInitialized }
    }

    /** Secure Store, or null when accessed before the SDK was configured. */
    internal val secureStore: SdkStorage? by lazy {
        // A null result is cached as well, so a first access before configure keeps this null
        // afterwards.
        if (!::preferences.isInitialized) {
            null
        } else {
            SdkStorage.getInstance(preferences, KeyStoreCipher.getInstance())
        }
    }

    /** Network client for API calls. */
    internal val networkClient: HttpClientFactory by lazy {
        // A failed lazy initializer is not cached, so an access after configure still builds the
        // client.
        if (!::preferences.isInitialized) {
            throw IllegalStateException("NetworkClient accessed before SDK was configured. Call MisaRix.configure() first.")
        }

       HttpClientFactory(preferences = preferences)
    }

    // ==================== Use Cases ====================
    // Stateless network operations

    internal val identifyRevUserUseCase: IdentifyRevUserUseCase by lazy {
        // Every use case needs networkClient, so a first access before configure throws
        // IllegalStateException.
        IdentifyRevUserUseCase(networkClient)
    }

    internal val registerDeviceTokenUseCase: RegisterDeviceTokenUseCase by lazy {
        RegisterDeviceTokenUseCase(networkClient)
    }

    internal val revUserUseCase: RevUserUseCase by lazy {
        RevUserUseCase(networkClient)
    }

    internal val plugSettingsUseCase: PlugSettingsUseCase by lazy {
        PlugSettingsUseCase(networkClient)
    }

    internal val revOrgSelfGetUseCase: RevOrgSelfGetUseCase by lazy {
        RevOrgSelfGetUseCase(networkClient)
    }

    internal var revUser: RevUserApiModel? = null

    internal var plugSettings: PlugSettingsApiModel? = null

    internal val unregisterDeviceUseCase: UnregisterDeviceUseCase by lazy {
        UnregisterDeviceUseCase(networkClient)
    }

    // ==================== Managers ====================
    internal val taskRegistry: TaskRegistry = TaskRegistry()

    /**
     * Created eagerly, unlike taskQueue.
     */
    internal val taskDispatcher: TaskQueue = TaskQueue()

    /**
     * Exposes a static getter on the object class for Java callers.
     */
    @JvmStatic
    internal val defaultConfigurationExecutor: DefaultConfigurationExecutor by lazy {
        DefaultConfigurationExecutor()
    }

    @JvmStatic
    internal val userIdentifier: UserIdentifier by lazy {
        UserIdentifier
    }

    @JvmStatic
    internal val defaultUpdateUserExecutor: DefaultUpdateUserExecutor by lazy {
        DefaultUpdateUserExecutor()
    }

    @JvmStatic
    internal val pushNotificationExecutor: PushNotificationExecutor by lazy {
        PushNotificationExecutor()
    }

    @JvmStatic
    internal val recordingExecutor: RecordingExecutor by lazy {
        RecordingExecutor()
    }

    /** Task queue for FIFO execution of SDK tasks. */
    internal val taskQueue: TaskLoop by lazy {
        // Create scope with IO dispatcher for task execution
        val taskScope = CoroutineScope(Job() + Dispatchers.IO)
        // Built once under lazy, so all callers share this loop and its IO-dispatched scope.
        TaskLoop(taskScope)
    }

    // ==================== Coordinators ====================

    // Application scope for SDK operations
    internal val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)

    /**
     * Built on networkClient, so it fails the same way when accessed before configure.
     */
    internal val scopedUseCases: ScopedUseCases by lazy {
        ScopedUseCases(networkClient)
    }

    internal val supportEventHolder: SupportEventHandler by lazy {
         SupportEventHandler()
    }

    // ==================== State ====================

    /** Widget theme (mutable state). */
    internal var widgetTheme: SupportWidgetTheme? = null

    // ==================== Environment ====================

    /**
     * Active backend environment, production by default.
     */
    internal var environment: Environment =
        ProdEnvironment.instance

}
