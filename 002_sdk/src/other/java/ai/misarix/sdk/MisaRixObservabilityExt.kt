package ai.misarix.sdk

import android.content.Context
import android.view.View
import ai.misarix.sdk.interfaces.RecordingStarter
import com.userexperior.UserExperior
import com.userexperior.bridge.model.MaskLocationProvider
import com.userexperior.interfaces.recording.UserExperiorListener

/**
 * ----
 * FEATURE: SCREEN RECORDING
 * ----
 */
public fun MisaRix.startRecording(context: Context) {
    // Recording does not start inline: a RecordingStarter is queued, and the first read creates the
    // shared task queue.
    SdkRegistry.taskQueueExecutorLazy.addTask(RecordingStarter(context))
}

/**
 * Resumes screen recording if it was previously paused.
 */
public fun MisaRix.resumeRecording() {
    UserExperior.resumeRecording()
}

/**
 * Pauses screen recording.
 */
public fun MisaRix.pauseRecording() {
    UserExperior.pauseRecording()
}

/**
 * Stops the current screen recording session.
 */
public fun MisaRix.stopRecording() {
    UserExperior.stopRecording()
}

/**
 * Checks if a screen recording session is currently active.
 */
public fun MisaRix.isRecording(): Boolean {
    return UserExperior.isRecording()
}

/**
 * Adds custom properties to the current session.
 */
@Suppress("Deprecation")
@Deprecated("Use addSessionProperties(properties: HashMap<String, String>) instead", ReplaceWith("addSessionProperties(properties as HashMap<String, String>)"))
@JvmName("addSessionPropertiesAny")
public fun MisaRix.addSessionProperties(properties: HashMap<String, Any>) {
    // Both overloads erase to the same JVM signature, so the JvmName on this one keeps them from
    // clashing.
    UserExperior.addSessionProperties(properties)
}

/**
 * Adds custom properties to the current session.
 */
public fun MisaRix.addSessionProperties(properties: HashMap<String, String>) {
    // Values are widened to Any so the properties reach the same UserExperior call that the
    // deprecated overload uses.
    UserExperior.addSessionProperties(properties.mapValues { it.value } as HashMap<String, Any>)
}

/**
 * Clears all custom properties from the current session.
 */
public fun MisaRix.clearSessionProperties() {
    UserExperior.clearSessionProperties()
}

/**
 * Checks if on-demand session recording is enabled.
 */
public val MisaRix.areOnDemandSessionsEnabled: Boolean
    get() {
        return UserExperior.areOnDemandSessionsEnabled()
    }

/**
 * Marks a list of views as sensitive to be masked in recordings.
 */
public fun MisaRix.markSensitiveViews(
    sensitiveViews: List<View>,
) {
    // Views are marked one at a time; an empty list marks nothing.
    sensitiveViews.forEach { view ->
        UserExperior.markSensitiveView(view)
    }
}

/**
 * Unmarks a list of views, removing them from the list of views to be masked.
 */
public fun MisaRix.unmarkSensitiveViews(
    sensitiveViews: List<View>,
) {
    // Views are unmarked one at a time; an empty list changes nothing.
    sensitiveViews.forEach { view ->
        UserExperior.unmarkSensitiveView(view)
    }
}

/**
 * Resumes all SDK data monitoring.
 */
public fun MisaRix.resumeAllMonitoring() {
    // Resuming monitoring is a consent opt-in, the reverse of stopAllMonitoring.
    UserExperior.consentOptIn()
}

/**
 * Stops all SDK data monitoring.
 */
public fun MisaRix.stopAllMonitoring() {
    // Stopping monitoring is a consent opt-out; resumeAllMonitoring opts back in.
    UserExperior.consentOptOut()
}

/**
 * Checks if SDK monitoring is enabled.
 */
public fun MisaRix.isMonitoringEnabled(): Boolean {
    return UserExperior.isMonitoringEnabled()
}

/**
 * Tracks the name of the current screen.
 */
public fun MisaRix.trackScreenName(screenName: String) {
    // The screen name is recorded as the start of a new screen.
    UserExperior.startScreen(screenName)
}

/**
 * Starts a performance timer.
 */
public fun MisaRix.startTimer(name: String, properties: HashMap<String, String>) {
    UserExperior.startTimer(name, properties)
}

/**
 * Ends a performance timer.
 */
public fun MisaRix.endTimer(name: String, properties: HashMap<String, String>) {
    UserExperior.endTimer(name, properties)
}

/**
 * Sends a custom error with an associated exception.
 */
@Deprecated("Use captureError(exception: Throwable, tag: String) instead", ReplaceWith("captureError(exceptionObj, exceptionTag)"))
public fun MisaRix.sendException(exceptionObj: Throwable, exceptionTag: String) {
    // This forwards to the same call as captureError, with the arguments in the same order.
    UserExperior.captureError(exceptionObj, exceptionTag)
}

/**
 * Captures an error with an exception and a tag.
 */
public fun MisaRix.captureError(exception: Throwable, tag: String) {
    UserExperior.captureError(exception, tag)
}

/**
 * Sets a listener to receive callbacks from the SDK.
 */
public fun MisaRix.setUserExperiorListener(listener: UserExperiorListener) {
    UserExperior.setUserExperiorListener(listener)
}

/**
 * Sets the device's geographic location.
 */
public fun MisaRix.setDeviceLocation(latitude: Double, longitude: Double) {
    UserExperior.setDeviceLocation(latitude, longitude)
}

/**
 * Checks if the application is currently in a screen transition state.
 */
public fun MisaRix.isInScreenTransitioning(): Boolean {
    return UserExperior.isInScreenTransitioning()
}

/**
 * Manually sets the screen transition state.
 */
public fun MisaRix.setInScreenTransitioning(inScreenTransitioning: Boolean) {
    UserExperior.setInScreenTransitioning(inScreenTransitioning)
}

/**
 * Processes all on-demand sessions.
 */
public fun MisaRix.processAllOnDemandSessions() {
    UserExperior.processAllOnDemandSessions()
}

/**
 * Sets the provider of locations to mask in recording sessions.
 */
public fun MisaRix.setMaskLocationProvider(maskLocationProvider: MaskLocationProvider) {
    UserExperior.setMaskLocationProvider(maskLocationProvider)
}

/**
 * Resumes tracking of user interactions.
 */
public fun MisaRix.resumeUserInteractionTracking() {
    UserExperior.resumeUserInteractionTracking()
}

/**
 * Pauses tracking of user interactions.
 */
public fun MisaRix.pauseUserInteractionTracking() {
    UserExperior.pauseUserInteractionTracking()
}

/**
 * Configure rage tap detection parameters.
 *
 * @param minimumTaps Minimum number of taps to consider as rage tap (default: 3)
 * @param maximumRadius Maximum radius to consider taps as being in the same area (default: 40.0)
 * @param timeWindow Time window in seconds to detect consecutive taps (default: 1.0)
 */
@Suppress("unused")
public fun MisaRix.configureRageTap(minimumTaps: Int = 3, maximumRadius: Double = 40.0, timeWindow: Double = 1.0) {
    // The radius is truncated to an Int (40.9 becomes 40), and seconds become milliseconds (1.0
    // becomes 1000, 0.25 becomes 250), with fractions of a millisecond dropped.
    UserExperior.configureRageTap(
        minimumTaps,
        maximumRadius.toInt(),
        (timeWindow * 1000).toLong(),
    )
}

/**
 * Names must match exactly and are case-sensitive, so "flutter" or "react native" is rejected.
 */
private val SupportedFramework = setOf("React Native", "Flutter", "Cordova", "Native")

/**
 * Reports the app's framework name and version; the name must be one of [SupportedFramework].
 * Nothing is reported when either value is empty.
 */
@Suppress("unused")
public fun MisaRix.setAppFrameworkInfo(context: Context, name: String, version: String) {
    // An empty name or version returns quietly, before validation, so it never throws.
    if (name.isNotEmpty() && version.isNotEmpty()) {
        // A non-empty name outside the set throws IllegalArgumentException, and nothing is
        // reported.
        require(name in SupportedFramework) {
            "Framework name must be one of: ${SupportedFramework.joinToString(", ")}. Got: '$name'"
        }
        UserExperior.setAppFrameworkInfo(context, name, version)
    }
}

@Suppress("unused")
public fun MisaRix.setAsyncConfigFetchEnabled(context: Context, enabled: Boolean) {
    UserExperior.setAsyncConfigFetchEnabled(context, enabled)
}
