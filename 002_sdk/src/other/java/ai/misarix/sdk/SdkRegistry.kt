/*
 * Holds the SDK's process-wide state in one singleton. It keeps the configuration and preferences,
 * which are lateinit and have null-returning accessors for use before setup. It also keeps the
 * identified user, the remote plug settings, and use cases and executors that are created lazily
 * and shared by every caller. Tasks are stored in taskQueue by type, so a later task can name an
 * earlier one as its parent, and taskQueueManager schedules them. Read configurationOrNull or
 * preferencesOrNull unless setup has certainly run, because reading an unassigned lateinit field
 * throws.
 */
package ai.misarix.sdk

import ai.misarix.sdk.environment.ProductionEnvironment
import ai.misarix.sdk.environment.SdkEnvironment
import ai.misarix.sdk.executors.DefaultRecordingExecutor
import ai.misarix.sdk.executors.RecordingExecutor
import ai.misarix.sdk.executors.SupportExecutor
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.SupportWidgetTheme
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.plug.PlugSettingsApiModel
import ai.misarix.sdk.model.revuser.RevUserApiModel
import ai.misarix.sdk.network.DefaultNetworkSession
import ai.misarix.sdk.network.usecase.IdentifyRevUserUseCase
import ai.misarix.sdk.network.usecase.PlugSettingsGetUseCase
import ai.misarix.sdk.network.usecase.RegisterDeviceTokenUseCase
import ai.misarix.sdk.network.usecase.RevOrgSelfGetUseCase
import ai.misarix.sdk.network.usecase.RevUserSelfGetUseCase
import ai.misarix.sdk.network.usecase.UnregisterDeviceUseCase
import ai.misarix.sdk.plug.view.PlugWidget
import ai.misarix.sdk.preferences.SdkPreferences
import ai.misarix.sdk.store.TokenStore
import ai.misarix.sdk.support.EventDispatcher
import ai.misarix.sdk.taskqueue.TaskEligibilityValidator
import ai.misarix.sdk.taskqueue.TaskQueue
import ai.misarix.sdk.taskqueue.TaskRegistry
import ai.misarix.sdk.taskqueue.TaskScheduler

import com.userexperior.UserExperior

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

object SdkRegistry {

    lateinit var configuration: Configuration

    /**
     * Returns null instead of throwing UninitializedPropertyAccessException while configuration is
     * still unassigned.
     */
    val configurationOrNull: Configuration?
        get() = if (this::configuration.isInitialized) configuration else null

    lateinit var preferences: SdkPreferences

    val preferencesOrNull: SdkPreferences?
        get() = if (this::preferences.isInitialized) preferences else null

    var revUser: RevUserApiModel? = null
        set(value) {
            field = value
            value?.let {
                UserExperior.updateRevUserData(
                    it.revOrgId,
                    it.id,
                    configurationOrNull?.userContext is UserContext.Anonymous
                )
            }
        }

    var plugSettings: PlugSettingsApiModel? = null

    var environment: SdkEnvironment = ProductionEnvironment

    /**
     * Each `by lazy` value here is built once, on first read, with Kotlin's default synchronized
     * lazy, so threads that race on the first read get the same instance.
     */
    val store: TokenStore by lazy {
        TokenStore()
    }

    val identifyRevUserUseCase: IdentifyRevUserUseCase by lazy {
        IdentifyRevUserUseCase()
    }

    val revUserUseCase: RevUserSelfGetUseCase by lazy {
        RevUserSelfGetUseCase()
    }

    val revOrgSelfGetUseCase: RevOrgSelfGetUseCase by lazy {
        RevOrgSelfGetUseCase()
    }

    val plugSettingsUseCase: PlugSettingsGetUseCase by lazy {
        PlugSettingsGetUseCase()
    }

    val preferencesLazy by lazy {
        IdentityProvider2()
    }

    /**
     * Built on a plain Job rather than a SupervisorJob, so one failing child coroutine cancels the
     * scope and every other coroutine in it.
     */
    val sdkScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)

    val taskQueueLazy by lazy {
        TaskQueueService2()
    }

    val supportLazy: EventDispatcher by lazy {
        SupportHandlerImpl()
    }

    val registerDeviceTokenUseCase: RegisterDeviceTokenUseCase by lazy {
        RegisterDeviceTokenUseCase()
    }

    /**
     * Held weakly, so the registry does not keep the widget alive. plugWidget returns null when no
     * reference was set or when the widget has been collected.
     */
    var plugWidgetRef: WeakReference<PlugWidget?>? =
        null

    val plugWidget: PlugWidget?
        get() = plugWidgetRef?.get()

    /**
     * The Lazy object itself is exposed rather than delegated, so isInitialized() can be checked
     * without creating the session. NetworkClientProvider serves as the initializer.
     */
    val defaultNetworkSessionLazy: Lazy<DefaultNetworkSession> = lazy(NetworkClientProvider)

    val unregisterDeviceUseCase: UnregisterDeviceUseCase by lazy {
        UnregisterDeviceUseCase()
    }

    /**
     * A lock-free, thread-safe queue, so actions can be added and drained from different threads
     * without extra locking.
     */
    val pendingQueue: ConcurrentLinkedQueue<() -> Unit> = ConcurrentLinkedQueue()

    var onReady: ((Any?) -> Unit)? = null
    var isReady = false
    var prefersDialogMode = false

    val taskQueue: TaskRegistry =
        TaskRegistry()

    /**
     * The scheduler starts in UNINITIALIZED with an empty concurrent queue and an
     * insertion-ordered set.
     */
    val taskQueueManager: TaskScheduler = TaskScheduler(
        SdkState.UNINITIALIZED,
        ConcurrentLinkedQueue(),
        LinkedHashSet(),
        TaskEligibilityValidator(),
        3
    )

    val sdkLazy: SdkState by lazy {
        SdkState.UNINITIALIZED
    }

    val identifyExecutorLazy: RecordingExecutor by lazy {
        RecordingExecutor()
    }

    val updateUserExecutorLazy: SupportExecutor by lazy {
        SupportExecutor()
    }

    val identifyLazy: IdentificationConsumer by lazy {
        DefaultIdentificationConsumer()
    }

    val defaultExecutorLazy: DefaultRecordingExecutor by lazy {
        DefaultRecordingExecutor()
    }

    val taskQueueExecutorLazy: TaskQueue by lazy {
        TaskQueue()
    }

    /**
     * These getters return the same single instances as the matching *Lazy fields and create them
     * on first read.
     */
    val identifyExecutor: RecordingExecutor
        get() = identifyExecutorLazy

    val updateUserExecutor: SupportExecutor
        get() = updateUserExecutorLazy

    val defaultRecordingExecutor: DefaultRecordingExecutor
        get() = defaultExecutorLazy

    val defaultExecutor: TaskQueue
        get() = taskQueueExecutorLazy

    val supportUseCase: EventDispatcher
        get() = supportLazy

    var widgetTheme: SupportWidgetTheme? = null
}
