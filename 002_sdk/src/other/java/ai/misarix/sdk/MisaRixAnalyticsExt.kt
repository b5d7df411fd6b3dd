/*
 * Tracks a named event with string properties by launching a TrackEventTask on the analytics
 * tracker's own coroutine scope, only after checking the SDK state and access token.
 */
@file:JvmName("MisaRixAnalyticsExtKt")

package ai.misarix.sdk

import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.interfaces.TrackEventTask
import ai.misarix.sdk.utils.logWarning
import kotlinx.coroutines.launch

fun MisaRix.trackEvent(name: String, properties: HashMap<String, String>) {
    if (state == SdkState.UNINITIALIZED) {
        logWarning("Make sure you have called the configuration method before!")
        return
    }

    val configuration = SdkRegistry.configurationOrNull
    val accessToken = configuration?.accessToken
    // A null configuration also ends here, since the safe call then yields a null token.
    if (accessToken == null) {
        logWarning("Missing access token! Make sure the user is identified!")
        return
    }

    val tracker = SdkRegistry.analyticsTracker
    tracker.scope.launch {
        TrackEventTask(
            properties,
            tracker,
            name,
        ).execute()
    }
}
