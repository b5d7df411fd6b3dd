/*
 * Sets up the SDK once per process. configure first checks the task queue for an existing local or
 * saved configuration task, then applies the UserExperior frame-capture and async-config-fetch
 * flags. Next it compares the appId with the configuration saved in preferences to choose either a
 * local or a saved configuration task. It registers that task, hands it to the queue manager,
 * identifies or restores the user, and optionally starts recording. Each loader task gets this
 * executor along with the configuration and context. configureAction publishes the configuration
 * into SdkRegistry, can fetch plug settings, and marks the SDK CONFIGURED last.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.interfaces.MisaRixSdkActions
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.taskqueue.Task
import ai.misarix.sdk.preferences.SdkPreferences
import ai.misarix.sdk.taskqueue.TaskType
import ai.misarix.sdk.utils.SdkLogger

import android.content.Context

import com.userexperior.UserExperior

import kotlinx.coroutines.async

internal class DefaultConfigurationExecutor : ConfigurationExecutor {
    override suspend fun configure(
        context: Context,
        configuration: Configuration,
    ) {
        // take(10) logs at most the first ten characters of the appId; a shorter appId is printed
        // whole.
        SdkLogger.log("MISARIX SDK", "DefaultConfigurationExecutor.configure() entry - appId: ${configuration.appId.take(10)}...")

        // Configure SDK can be called only once; either configuration task, local or saved, ends it.
        if (SdkRegistry.taskQueue.getTask(TaskType.LOCAL_CONFIGURATION) != null ||
            SdkRegistry.taskQueue.getTask(TaskType.SAVED_CONFIGURATION) != null) {
            SdkLogger.log("MISARIX SDK", "The SDK is already configured. Ignoring this call.")
            return
        }

        SdkLogger.log("MISARIX SDK", "Setting frame capture to: ${configuration.featureConfiguration.enableFrameCapture}")
        // Applied before any configuration task is queued. configureAction applies the same client
        // value again when it fetches plug settings.
        UserExperior.setFrameCaptureEnabled(context, configuration.featureConfiguration.enableFrameCapture)

        // Both tasks are built, but only one is registered below. Names are derived from the appId
        // hash, so the same appId always gives the same task name.
        val localTask =
            Task(
                name = "local-configuration-${configuration.appId.hashCode()}",
                isLongRunningTask = true,
                action = LocalConfigurationLoader(this, configuration, context),
            )

        val savedTask =
            Task(
                name = "saved-configuration-${configuration.appId.hashCode()}",
                isLongRunningTask = true,
                action = SavedConfigurationLoader(this, configuration, context),
            )

        // Compare with the previously saved configuration.
        val sdkPreferences = SdkRegistry.preferences as SdkPreferences?
        val savedConfiguration = sdkPreferences?.getConfiguration()

        // When there are no preferences or no saved configuration, the saved appId is null.
        // "match" is then false, and the local path is taken.
        SdkLogger.log("MISARIX SDK", "Checking saved configuration - current appId: ${configuration.appId.take(10)}..., " +
            "saved appId: ${savedConfiguration?.appId?.take(10) ?: "null"}..., " +
            "match: ${configuration.appId == savedConfiguration?.appId}")

        // Inverted flag: alwaysUseRemoteConfig = true disables async config fetch, and false
        // enables it.
        UserExperior.setAsyncConfigFetchEnabled(
            context,
            !configuration.featureConfiguration.alwaysUseRemoteConfig,
        )

        // Example: no saved configuration means appId != null is true, so the local path runs. A
        // saved appId that differs from the current one also goes local. Only an equal appId
        // restores the saved configuration and user.
        if (configuration.appId != savedConfiguration?.appId) {
            SdkLogger.log("MISARIX SDK", "New configuration detected - using LOCAL_CONFIGURATION task and Anonymous identification")
            // The task is stored before it is processed. Any later configure call then hits the
            // early-return guard, and updateUser's configured check passes.
            SdkRegistry.taskQueue.setTask(TaskType.LOCAL_CONFIGURATION, localTask)
            SdkRegistry.taskQueueManager.processTask(localTask)
            // Identify user or restore saved user.
            (SdkRegistry.identifyExecutor as IdentifyExecutor).identify(UserContext.Anonymous())
        } else {
            SdkLogger.log("MISARIX SDK", "Existing configuration found - using SAVED_CONFIGURATION task and saved context identification")
            SdkRegistry.taskQueue.setTask(TaskType.SAVED_CONFIGURATION, savedTask)
            SdkRegistry.taskQueueManager.processTask(savedTask)
            // Identify user or restore saved user.
            (SdkRegistry.identifyExecutor as IdentifyExecutor).restoreSavedUser()
        }

        // Reached only after the identify or restore call has returned. When autoStartRecording is
        // false, the queued configuration task is left running and recording must be started
        // elsewhere.
        if (!configuration.featureConfiguration.autoStartRecording) {
            SdkLogger.log("MISARIX SDK", "Configuration complete - autoStartRecording is false, skipping automatic recording start")
            return
        }

        SdkLogger.log("MISARIX SDK", "Configuration complete - autoStartRecording is true, calling recordingExecutor.startRecording()")
        // Start recording.
        SdkRegistry.defaultRecordingExecutor.startRecording(context)
    }

    /**
     * isLocalOnly defaults to true, which skips the plug settings request entirely.
     */
    suspend fun configureAction(
        context: Context,
        configuration: Configuration,
        isLocalOnly: Boolean = true,
    ) {
        SdkLogger.log("MISARIX SDK", "configureAction() entry - isLocalOnly: $isLocalOnly, appId: ${configuration.appId.take(10)}...")

        // Stored first, so everything after this point, including the plug settings request, sees
        // the new configuration.
        SdkRegistry.configuration = configuration

        // Update verbose mode based on dialog mode setting
        SdkRegistry.prefersDialogMode = configuration.featureConfiguration.prefersDialogMode

        // Apply the configured support widget theme.
        val widgetTheme = configuration.featureConfiguration.supportWidgetTheme
        // A null theme leaves the current support widget theme untouched.
        widgetTheme?.let {
            MisaRixSdkActions.setSupportWidgetTheme(
                prefersSystemTheme = it.prefersSystemTheme,
                primaryTextColor = it.primaryTextColor,
                accentColor = it.accentColor,
                spacing = it.spacing
            )
        }

        SdkLogger.log("MISARIX SDK", "Configuration stored in InternalSDK - dialogMode: ${configuration.featureConfiguration.prefersDialogMode}, enableFrameCapture: ${configuration.featureConfiguration.enableFrameCapture}")

        if (isLocalOnly) {
            SdkLogger.log("MISARIX SDK", "Local-only configuration - skipping SDK settings API call")
        } else {
            SdkLogger.log("MISARIX SDK", "Not local-only config - calling getSDKSettings() API")
            // The result is awaited, so plugSettings is assigned, possibly null, before the state
            // moves to CONFIGURED.
            SdkRegistry.plugSettings =
                SdkRegistry.sdkScope
                    .async { getSDKSettings() }
                    .await()
            SdkLogger.log("MISARIX SDK", "SDK settings API completed - plugSettings: ${if (SdkRegistry.plugSettings != null) "received" else "null"}")

            // Re-apply the client's frame capture setting after plug settings are loaded
            SdkLogger.log("MISARIX SDK", "Re-applying client frame capture setting after plug settings loaded: ${configuration.featureConfiguration.enableFrameCapture}")
            UserExperior.setFrameCaptureEnabled(context, configuration.featureConfiguration.enableFrameCapture)
        }

        SdkLogger.log("MISARIX SDK", "Setting state to CONFIGURED and updating queue processor")
        // Set on both MisaRix and the queue manager, and only at the very end. Queued work
        // therefore sees CONFIGURED only after settings handling has finished.
        MisaRix.state = SdkState.CONFIGURED
        SdkRegistry.taskQueueManager.setState(SdkState.CONFIGURED)
    }
}
