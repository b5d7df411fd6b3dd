package ai.misarix.sdk

import ai.misarix.sdk.interfaces.startRecordingTask

import android.content.Context
import android.view.View

import com.userexperior.UserExperior
import com.userexperior.bridge.model.MaskLocationProvider
import com.userexperior.interfaces.recording.UserExperiorListener

/**
 * Matched exactly and case-sensitively by setAppFrameworkInfo. Any other non-empty name makes it
 * throw.
 */
internal val SupportedFramework = setOf(
    "React Native",
    "Flutter",
    "Cordova",
    "Native"
)

/**
 * Starts MisaRix observability / session recording.
 *
 * Behavior:
 * - Wraps the start in a task bound to the given [context].
 * - Offers it to the internal task queue and drains the queue.
 */
fun MisaRix.startRecording(context: Context) {
    // The first access creates the shared TaskLoop, so every call offers to the same queue.
    val queue = SdkRegistry.taskQueue

    // Runs on the SDK task loop, serialized with the other queued tasks.
    val recordingTask = startRecordingTask(context)

    // The lock is held across both offer and drain, so concurrent callers cannot interleave
    // between enqueuing and draining.
    synchronized(queue) {
        queue.offer(recordingTask)
        queue.drain()
    }
}

/**
 * Resumes recording previously paused with [pauseRecording].
 */
fun MisaRix.resumeRecording() {
    UserExperior.resumeRecording()
}

/**
 * Pauses recording without ending the session. Can be resumed with
 * [resumeRecording].
 */
fun MisaRix.pauseRecording() {
    UserExperior.pauseRecording()
}

/**
 * Stops recording and terminates the current session.
 */
fun MisaRix.stopRecording() {
    UserExperior.stopRecording()
}

/**
 * Returns true when a session recording is currently active.
 */
fun MisaRix.isRecording(): Boolean{
    return UserExperior.isRecording()
}

/**
 * Adds SessionProperties
 */
@Deprecated("Use addSessionProperties(properties: HashMap<String, String>) instead",
    ReplaceWith("addSessionProperties(properties as HashMap<String, String>)"))
/**
 * Both overloads erase to addSessionProperties(HashMap) on the JVM, so this one needs its own JVM
 * name to avoid a declaration clash. Java callers see it as addSessionPropertiesAny.
 */
@JvmName("addSessionPropertiesAny")
fun MisaRix.addSessionProperties(properties: HashMap<String, Any>){
    UserExperior.addSessionProperties(properties)
}

fun MisaRix.addSessionProperties(properties: HashMap<String, String>) {
    // Kotlin generics are invariant, so a HashMap<String, String> cannot be passed where a
    // HashMap<String, Any> is expected. The entries are copied into a new map sized to the input.
    // An empty input still forwards an empty map.
    val convertedProperties = LinkedHashMap<String, Any>(properties.size).apply {
        properties.forEach { (key, value) -> this[key] = value }
    }
    UserExperior.addSessionProperties(convertedProperties)
}

/**
 * Clears SessionProperties
 */
fun MisaRix.clearSessionProperties(){
    UserExperior.clearSessionProperties()
}

/**
 * Checks if on-demand recording sessions are enabled.
 *
 * On-demand sessions allow starting recording sessions on-demand based on specific triggers
 * such as user interactions or conditions, rather than recording all sessions automatically.
 *
 * @return true if on-demand sessions are enabled, false otherwise
 */
val MisaRix.areOnDemandSessionsEnabled: Boolean
    get() = UserExperior.areOnDemandSessionsEnabled()

/**
 * Marks the provided views as sensitive.
 * Sensitive views are excluded from session recordings to protect user privacy
 * by ensuring their content is not captured in recordings.
 *
 * @param sensitiveViews A list of views to be marked as sensitive.
 */
fun MisaRix.markSensitiveViews(sensitiveViews: List<View>) {
    // Each view is passed on individually. An empty list makes no call.
    sensitiveViews.forEach { UserExperior.markSensitiveView(it) }
}

/**
 * Unmarks the provided views as sensitive.
 * The provided views will be removed from the list of sensitive views.
 * The views previously marked as sensitive will now be included in session recordings,
 * as their content will no longer be excluded.
 *
 * @param sensitiveViews A list of views to be unmarked as sensitive.
 */
fun MisaRix.unmarkSensitiveViews(sensitiveViews: List<View>) {
    sensitiveViews.forEach { UserExperior.unmarkSensitiveView(it) }
}

/**
 * Resumes tracking of app activity.
 *
 * @see stopAllMonitoring to stop tracking of app activity.
 */
fun MisaRix.resumeAllMonitoring() {
    // Monitoring is tied to consent. Resuming opts in, and stopAllMonitoring opts out.
    UserExperior.consentOptIn()
}

/**
 * Stops tracking of app activity.
 *
 * @see resumeAllMonitoring to resume tracking of app activity.
 */
fun MisaRix.stopAllMonitoring() {
    UserExperior.consentOptOut()
}

/**
 * Returns true if capture is enabled, false otherwise.
 */
fun MisaRix.isMonitoringEnabled(): Boolean{
    return UserExperior.isMonitoringEnabled()
}

/**
 * Tracks a screen name.
 */
fun MisaRix.trackScreenName(screenName: String) {
    UserExperior.startScreen(screenName)
}

/**
 * Starts a timer with custom tag
 */
fun MisaRix.startTimer(name: String, properties: HashMap<String, String>) {
    UserExperior.startTimer(name, properties)
}

/**
 * Ends a timer with custom tag
 */
fun MisaRix.endTimer(name: String, properties: HashMap<String, String>) {
    UserExperior.endTimer(name, properties)
}

@Deprecated("Use captureError(exception: Throwable, tag: String) instead",
    ReplaceWith("captureError(exceptionObj, exceptionTag)"))
fun MisaRix.sendException(exceptionObj: Throwable, exceptionTag: String){
    UserExperior.captureError(exceptionObj,exceptionTag)
}

/**
 * Reports an error with the given tag.
 */
fun MisaRix.captureError(exception: Throwable, tag: String){
    UserExperior.captureError(exception, tag)
}

/**
 * Sets a listener to receive recording events.
 */
fun MisaRix.setUserExperiorListener(listener: UserExperiorListener) {
    UserExperior.setUserExperiorListener(listener)
}

/**
 * Sets device's location manually.
 */
fun MisaRix.setDeviceLocation(latitude: Double, longitude: Double) {
    UserExperior.setDeviceLocation(latitude, longitude)
}

/**
 * Check if the app is in screen transitioning.
 */
fun MisaRix.isInScreenTransitioning(): Boolean{
    return UserExperior.isInScreenTransitioning()
}

/**
 * Tells the SDK whether the app is transitioning between screens.
 */
fun MisaRix.setInScreenTransitioning(inScreenTransitioning: Boolean){
    UserExperior.setInScreenTransitioning(inScreenTransitioning)
}

/**
 * Triggers processing of all pending on-demand sessions.
 */
fun MisaRix.processAllOnDemandSessions(){
    UserExperior.processAllOnDemandSessions()
}

/**
 * Provides the location masking provider.
 *
 * @param maskLocationProvider An instance of `MaskLocationProvider` to be associated with location masking.
 */

fun MisaRix.setMaskLocationProvider(maskLocationProvider: MaskLocationProvider){
    UserExperior.setMaskLocationProvider(maskLocationProvider)
}

/**
 * Resumes user interaction tracking after it has been paused.
 */
fun MisaRix.resumeUserInteractionTracking(){
    UserExperior.resumeUserInteractionTracking()
}

/**
 * Pauses user interaction tracking.
 */
fun MisaRix.pauseUserInteractionTracking(){
    UserExperior.pauseUserInteractionTracking()
}

/**
 * Configures the rage tap detection settings.
 *
 * The radius is truncated to an integer and the time window, given in seconds,
 * is passed on in milliseconds.
 */
fun MisaRix.configureRageTap(minimumTaps: Int = 3, maximumRadius: Double = 40.0, timeWindow: Double = 1.0){
    // With the defaults this passes 3 taps, a radius of 40 from 40.0, and 1000 ms from 1.0 s. A
    // radius of 40.9 also becomes 40, and 0.0015 s becomes 1 ms, because fractions are dropped.
    UserExperior.configureRageTap(minimumTaps, maximumRadius.toInt(), (timeWindow * 1000).toLong())
}


/**
 * Sets the App Framework Related Information
 *
 * @param context The application context.
 * @param name The name of app framework  &Platform
 * @param version The version of the app framework
 *
 * Valid name values: "React Native", "Flutter", "Cordova", "Native"
 */
fun MisaRix.setAppFrameworkInfo(context: Context, name: String, version: String) {
    // Empty input returns silently before validation, so an empty name never throws.
    if (name.isEmpty() || version.isEmpty()) {
        return
    }
    // A name in a different case, such as "flutter", is rejected with IllegalArgumentException.
    if (name !in SupportedFramework) {
        throw IllegalArgumentException(
            "Framework name must be one of: ${SupportedFramework.joinToString(", ")}. Got: '$name'"
        )
    }
    UserExperior.setAppFrameworkInfo(context, name, version)
}

/**
 * Controls whether the configuration should be fetched asynchronously.
 *
 * @param context           The Context passed on to the recording SDK
 * @param enabled           When `true`, the configuration will be fetched asynchronously
 */
fun MisaRix.setAsyncConfigFetchEnabled(context: Context, enabled: Boolean){
    UserExperior.setAsyncConfigFetchEnabled(context, enabled)
}
