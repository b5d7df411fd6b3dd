/*
 * Adds trackEvent to MisaRix, which sends an analytics event only after state and token checks
 * pass and then uploads it without blocking the caller.
 */
package ai.misarix.sdk

import ai.misarix.sdk.interfaces.ScopedUseCases
import ai.misarix.sdk.interfaces.SdkState
import ai.misarix.sdk.interfaces.StringMapUploader
import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.utils.SdkLogger

import kotlinx.coroutines.launch

fun MisaRix.trackEvent(name: String, properties: HashMap<String, String>) {
    if (MisaRix.state == SdkState.UNINITIALIZED) {
        SdkLogger.error("Make sure you have called the configuration method before!")
        return
    }

    val config: Configuration? = SdkRegistry.configurationOrNull
    // A missing configuration and a null token both fail this check; logout sets the token to
    // null.
    if (config?.accessToken == null) {
        SdkLogger.error("Missing access token! Make sure the user is identified!")
        return
    }

    val analyticsService: ScopedUseCases = SdkRegistry.scopedUseCases
    // The upload runs on the ScopedUseCases scope, so trackEvent returns before it finishes and
    // upload errors never reach the caller.
    analyticsService.scope.launch {
        StringMapUploader(properties, analyticsService, name).upload()
    }
}
