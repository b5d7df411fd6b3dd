/*
 * Fetches the plug settings using the configured access token and app id. A successful result is
 * cached in SdkRegistry.plugSettings and returned. A missing token or a failed call returns null
 * and leaves the cached settings as they were.
 */
package ai.misarix.sdk.executors

import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.plug.PlugSettingsApiModel
import ai.misarix.sdk.utils.SdkLogger

class SdkSettingsFetcher {
    suspend operator fun invoke(): PlugSettingsApiModel? {
        SdkLogger.logMessage("MISARIX SDK", "getSDKSettings() entry - checking accessToken availability")
        // The return inside run exits invoke itself, so no request is made without a token.
        val accessToken = SdkRegistry.configurationOrNull?.accessToken ?: run {
            SdkLogger.warnMissingAccessToken()
            return null
        }
        // A missing app id does not stop the request.
        val appId = SdkRegistry.configurationOrNull?.appId ?: ""
        SdkLogger.logMessage("MISARIX SDK", "Access token available - calling sdkSettingsUseCase.execute() API with appId: ${appId.take(10)}...")
        val sdkSettingsUseCase = SdkRegistry.plugSettingsUseCase

        val result = sdkSettingsUseCase.fetchPlugSettings(accessToken, appId)
        if (result.isSuccess) {
            // getOrThrow cannot throw here, because isSuccess was checked first.
            val model = result.getOrThrow().plugSettingsApiModel
            SdkLogger.logMessage("MISARIX SDK", "SDK settings API success - received plug settings")
            SdkRegistry.plugSettings = model
            return model
        } else {
            val errMsg = result.exceptionOrNull()?.message ?: "unknown"
            SdkLogger.logError("SDK settings API failed - error: $errMsg")
            return null
        }
    }
}
