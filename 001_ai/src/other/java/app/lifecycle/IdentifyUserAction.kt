package app.lifecycle

import ai.misarix.sdk.MisaRix
import android.util.Log

class IdentifyUserAction(val userId: String, val sdk: MisaRix) {

    public suspend fun identify() {

        // First use of tokenService builds the refresher too, so SdkHolder.preferences must
        // already be set.
        val result = SdkHolder.tokenService.value
                .createToken(userId)

        when {
            result.isSuccess -> {
                SdkHolder.configuration.accessToken = result.getOrThrow().accessToken
                sdk.setState(LifecycleState.INITIALIZED)
                Log.i("MISARIX SDK", "The user identification completed successfully!")
            }

            else -> {
                // Every failure ends here, whatever its cause.
                sdk.setState(LifecycleState.ERROR)
                Log.e("MISARIX SDK", "Network error ${result.exceptionOrNull()}")
                Log.e("MISARIX SDK", "Could not verify the user identification!")
            }
        }
    }
}
