/*
 * Configures the SDK at most once per registry state. `configure` returns early if a local or
 * saved configuration task is already registered. Otherwise it pushes two flags to UserExperior
 * and compares the given appId with the stored one. A fresh appId registers and enqueues a task
 * that calls `configureAction` and identifies the user as anonymous. A matching appId registers
 * and enqueues a task that hands this executor to `RestoreSavedConfigLambda` and restores the
 * saved session. `configureAction` stores the configuration and theme, fetches plug settings
 * unless local-only, and finally marks both `MisaRix` and the dispatcher as CONFIGURED.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.interfaces.MisaRixInternal
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.MisaRixTheme
import ai.misarix.sdk.model.SupportWidgetTheme
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.plug.PlugSettingsApiModel
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.SdkLogger

import android.content.Context

import com.userexperior.UserExperior
import com.userexperior.networkmodels.logging.LogLevel

import kotlinx.coroutines.async

class DefaultConfigurationExecutor : ConfigurationExecutor {
    override suspend fun configure(context: Context, configuration: Configuration) {
        // Only the first APP_ID_LOG_LENGTH characters of the appId are logged; `take` returns the
        // whole string when it is shorter than that.
        SdkLogger.info(TAG, "DefaultConfigurationExecutor.configure() entry - appId: ${configuration.appId.take(APP_ID_LOG_LENGTH)}...")

        // This function should be executed only once.
        val task = SdkRegistry.taskRegistry.getTask(TaskType.LOCAL_CONFIGURATION)
            ?: SdkRegistry.taskRegistry.getTask(TaskType.SAVED_CONFIGURATION)
        // Either configuration task, local or saved, ends the call here.
        if (task != null) {
            // The guard runs before any UserExperior flag is set, so a repeated call changes
            // neither frame capture nor async fetch.
            val warning = "The SDK is already configured. Ignoring this call."
            SdkLogger.info(TAG, warning)
            return
        }

        // Set frame capture enabled based on configuration
        SdkLogger.info(TAG, "Setting frame capture to: ${configuration.featureConfiguration.enableFrameCapture}")
        // This is applied before any task runs; `configureAction` applies the same value again
        // once plug settings have loaded.
        UserExperior.setFrameCaptureEnabled(context, configuration.featureConfiguration.enableFrameCapture)

        // Ids are a prefix plus appId.hashCode(), which may be negative, giving for example
        // "local-configuration--12345". The action passes isLocalOnly = false, so the settings API
        // is called.
        val localConfigurationTask = Task(
            id = TASK_PREFIX_LOCAL_CONFIGURATION + configuration.appId.hashCode(),
            action = {
                configureAction(context, configuration, isLocalOnly = false)
            },
        )

        // Applies the saved configuration, with its user context and token, and the feature
        // configuration given now.
        val preExistingConfigurationTask = Task(
            id = TASK_PREFIX_SAVED_CONFIGURATION + configuration.appId.hashCode(),
            action = {
                RestoreSavedConfigLambda(this, configuration, context).invoke(Unit)
            },
        )

        // When preferences are null, savedConfig is null and the comparison below always takes the
        // new-configuration branch.
        val savedConfig = SdkRegistry.preferences?.getConfiguration()

        SdkLogger.info(
            TAG,
            "Checking saved configuration - current appId: ${configuration.appId.take(APP_ID_LOG_LENGTH)}..., " +
                "saved appId: ${savedConfig?.appId?.take(APP_ID_LOG_LENGTH) ?: "null"}..., " +
                "match: ${configuration.appId == savedConfig?.appId}",
        )

        // Set async configuration fetch based on configuration
        // asyncConfigFetch is the opposite of alwaysUseRemoteConfig
        val asyncConfigFetch = !configuration.featureConfiguration.alwaysUseRemoteConfig
        // For example, alwaysUseRemoteConfig = true gives asyncConfigFetch = false.
        UserExperior.setAsyncConfigFetchEnabled(context, asyncConfigFetch)

        // Check if the saved configuration is different from the new configuration one.
        if (configuration.appId != savedConfig?.appId) {
            SdkLogger.info(TAG, "New configuration detected - using LOCAL_CONFIGURATION task and Anonymous identification")
            // Push a main task for local configuration and initialize user session with it.
            SdkRegistry.taskRegistry.addTaskIfNotExists(TaskType.LOCAL_CONFIGURATION, localConfigurationTask)
            // The task is registered before it is enqueued, so the guard at the top stops any
            // later configure call even while this task is still queued.
            SdkRegistry.taskDispatcher.enqueue(localConfigurationTask)
            // With no matching saved configuration, the session starts anonymous rather than from
            // saved user context.
            SdkRegistry.userIdentifier.identify(UserContext.Anonymous())
        } else {
            SdkLogger.info(TAG, "Existing configuration found - using SAVED_CONFIGURATION task and saved context identification")
            // Add a task for the saved configuration and restore the saved session.
            SdkRegistry.taskRegistry.putTask(TaskType.SAVED_CONFIGURATION, preExistingConfigurationTask)
            // This uses putTask rather than addTaskIfNotExists; the guard above has already
            // confirmed that neither configuration task is registered.
            SdkRegistry.taskDispatcher.enqueue(preExistingConfigurationTask)
            // Identity comes from the saved session here, paired with the saved-configuration
            // task.
            SdkRegistry.userIdentifier.restoreSavedSession()
        }

        // Check autoStartRecording flag
        if (!configuration.featureConfiguration.autoStartRecording) {
            SdkLogger.info(
                TAG,
                "Configuration complete - autoStartRecording is false, skipping automatic recording start",
            )
            // The configuration task stays enqueued; only the automatic recording start is
            // skipped.
            return
        }

        // Start the recording of the session from here, if autoStartRecording is true
        SdkLogger.info(
            TAG,
            "Configuration complete - autoStartRecording is true, calling recordingExecutor.startRecording()",
        )
        // This is reached right after enqueue, whether or not the queued configuration task has
        // run yet.
        RecordingExecutor.startRecording(context)
    }

    override suspend fun configureAction(context: Context, configuration: Configuration, isLocalOnly: Boolean) {
        SdkLogger.info(TAG, "configureAction() entry - isLocalOnly: $isLocalOnly, appId: ${configuration.appId.take(APP_ID_LOG_LENGTH)}...")

        // This must be stored before the settings fetch, because the async block reads the token
        // and appId from SdkRegistry.configurationOrNull.
        SdkRegistry.configuration = configuration
        SdkRegistry.prefersDialogMode = configuration.featureConfiguration.prefersDialogMode
        // Set the widget theme in the SDK
        configuration.featureConfiguration.supportWidgetTheme?.let {
            // A null prefersSystemTheme becomes false, and an empty or null spacing becomes null.
            // When supportWidgetTheme itself is null, the theme and widgetTheme are left as they
            // were.
            val theme = SupportWidgetTheme(
                prefersSystemTheme = it.prefersSystemTheme ?: false,
                primaryTextColor = it.primaryTextColor,
                accentColor = it.accentColor,
                spacing = if (it.spacing.isNullOrEmpty()) null else it.spacing,
            )
            // A true prefersSystemTheme selects SYSTEM, while false or null selects DEFAULT.
            if (it.prefersSystemTheme ?: false) {
                MisaRixInternal.setTheme(MisaRixTheme.SYSTEM)
            } else {
                MisaRixInternal.setTheme(MisaRixTheme.DEFAULT)
            }
            SdkRegistry.widgetTheme = theme
        }

        SdkLogger.info(TAG, "Configuration stored in InternalSDK - dialogMode: ${configuration.featureConfiguration.prefersDialogMode}, enableFrameCapture: ${configuration.featureConfiguration.enableFrameCapture}")

        if (isLocalOnly) {
            SdkLogger.info(TAG, "Local-only configuration - skipping SDK settings API call")
        } else {
            SdkLogger.info(TAG, "Not local-only config - calling getSDKSettings() API")
            // Get plug global settings from SDK settings API
            val plugSettings: PlugSettingsApiModel? = SdkRegistry.scope.async {
                SdkLogger.info(TAG, "getSDKSettings() entry - checking accessToken availability")
                // The token and appId come from SdkRegistry.configurationOrNull, not from the
                // configuration argument.
                val accessToken = SdkRegistry.configurationOrNull?.accessToken
                if (accessToken == null) {
                    SdkLogger.log(LogLevel.WARN, TAG, "No access token available - skipping SDK settings API call")
                    return@async null
                }
                val appId = SdkRegistry.configurationOrNull?.appId ?: ""
                SdkLogger.info(TAG, "Access token available - calling plugSettingsUseCase.fetchPlugSettings() API with appId: ${appId.take(APP_ID_LOG_LENGTH)}...")
                val result = SdkRegistry.plugSettingsUseCase.fetchPlugSettings(accessToken, appId)
                if (result.isSuccess) {
                    SdkLogger.info(TAG, "SDK settings API success - received plug settings")
                    result.getOrThrow().plugSettingsApiModel.also { SdkRegistry.plugSettings = it }
                } else {
                    SdkLogger.log(LogLevel.ERROR, TAG, "SDK settings API failed - error: ${result.exceptionOrNull()?.message ?: "unknown"}")
                    null
                }
            }.await()
            // This also writes null when the token is missing or the call fails, which clears any
            // value set earlier.
            SdkRegistry.plugSettings = plugSettings

            SdkLogger.info(TAG, "SDK settings API completed - plugSettings: ${if (plugSettings != null) "received" else "null"}")

            // Re-apply client frame capture setting after plug settings are loaded
            SdkLogger.info(TAG, "Re-applying client frame capture setting after plug settings loaded: ${configuration.featureConfiguration.enableFrameCapture}")
            // The client's value is therefore the last frame-capture setting this method makes.
            UserExperior.setFrameCaptureEnabled(context, configuration.featureConfiguration.enableFrameCapture)
        }

        // Now that it is configured, set the state to CONFIGURED
        SdkLogger.info(TAG, "Setting state to CONFIGURED and updating queue processor")
        val newState = SdkState.CONFIGURED
        // The state is set even when the fetch was skipped or failed, since those paths yield null
        // instead of throwing.
        MisaRix.state = newState
        // The dispatcher receives the same state as `MisaRix`.
        SdkRegistry.taskDispatcher.state = newState
    }

    private companion object {
        const val TAG = "MISARIX SDK"
        /**
         * This is the number of leading appId characters shown in every log line of this class.
         */
        const val APP_ID_LOG_LENGTH = 10
        const val TASK_PREFIX_LOCAL_CONFIGURATION = "local-configuration-"
        const val TASK_PREFIX_SAVED_CONFIGURATION = "saved-configuration-"
    }
}
