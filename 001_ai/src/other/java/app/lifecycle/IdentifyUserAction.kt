/*
 * Exchanges a user token through the shared token service. On success it stores the access token
 * and sets the SDK state to INITIALIZED; otherwise it sets ERROR and logs the failure.
 */
package app.lifecycle

import ai.misarix.sdk.MisaRix
import android.util.Log

class IdentifyUserAction(val token: String, val sdk: MisaRix) {

    public suspend fun execute() {

        // Reading value creates the token service and its refresher on first use.
        val result = SdkHolder.tokenService.value
                .createToken(token)

        when {
            result.isSuccess -> {
                SdkHolder.configuration.accessToken = result.getOrThrow().accessToken
                sdk.state = LifecycleState.INITIALIZED
                Log.i("MISARIX SDK", "The user identification completed successfully!")
            }

            else -> {
                sdk.state = LifecycleState.ERROR
                Log.e("MISARIX SDK", "Network error ${result.exceptionOrNull()}")
                Log.e("MISARIX SDK", "Could not verify the user identification!")
            }
        }
    }
}
