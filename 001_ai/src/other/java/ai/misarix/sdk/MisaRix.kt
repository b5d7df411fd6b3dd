package ai.misarix.sdk

import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.UserIdentification
import ai.misarix.sdk.model.toApi
import android.content.Context
import android.util.Log
import app.environment.ApiEnvironment
import app.lifecycle.IdentifyUserAction
import app.lifecycle.LifecycleState
import app.lifecycle.SdkHolder
import app.scheduling.PrefsExpiryStore
import auth2.JwtIssuer
import com.auth0.jwt.JWT
import kotlinx.coroutines.launch

/**
 * Only configure moves state out of UNINITIALIZED. Once identify sets ERROR, neither configure nor
 * identify changes it again.
 */
object MisaRix {
    internal var state = LifecycleState.UNINITIALIZED

    /**
     * Flag set when the SDK has been successfully initialized.
     */
    val isInitialized: Boolean
        get() = state == LifecycleState.INITIALIZED

    /**
     * Configures the MisaRix SDK to work with the provided parameters.
     *
     * Note: The SDK can be configured only once per application life-cycle.
     *
     * @param context Application context used
     * @param appId MisaRix APP ID
     * @param secret MisaRix secret
     * @param organizationSlug MisaRix organization slug
     */
    fun configure(context: Context, appId: String, secret: String, organizationSlug: String) {
        // Assign prefs as soon as possible.
        SdkHolder.preferences = PrefsExpiryStore(context)

        // Creates a new configuration for the SDK based on the provided parameters.
        val config = Configuration(
            appId = appId,
            secret = secret,
            organizationSlug = organizationSlug
        )
        // Configure can only be called once.
        if (state != LifecycleState.UNINITIALIZED) {
            Log.i("MISARIX SDK", "The SDK can only be configured once!")
        } else {
            // Only the first call stores a configuration. Later calls keep the original appId,
            // secret and organizationSlug.
            SdkHolder.configuration = config
            state = LifecycleState.CONFIGURED
            Log.i("MISARIX SDK", "The SDK has been configured successfully!")
        }
    }

    /**
     * Identifies the current user.
     *
     * @param userIdentification Users identification
     */
    fun identify(userIdentification: UserIdentification) {
        when (state) {
            LifecycleState.UNINITIALIZED -> {
                // Not possible.
                Log.e("MISARIX SDK", "Make sure you have called the configuration method before!")
            }
            // Both states go on, so an initialized SDK can be identified again as a different
            // user.
            LifecycleState.CONFIGURED, LifecycleState.INITIALIZED -> {
                val apiIdentification = userIdentification.toApi()
                if (state == LifecycleState.UNINITIALIZED) {
                    Log.e("MISARIX SDK", "Make sure you have called the configuration method before!")
                    return
                }
                // Sdk has already been initialized, just skip everything.
                if (state == LifecycleState.INITIALIZED &&
                    apiIdentification == SdkHolder.configuration.identification) {
                    Log.e("MISARIX SDK", "The SDK has already been initialized!")
                    return
                }
                // This is stored before the token is issued, so it stays set even when issuing
                // fails and state becomes ERROR.
                SdkHolder.configuration.identification = apiIdentification

                if (state == LifecycleState.INITIALIZED ||
                    state == LifecycleState.CONFIGURED) {
                    try {
                        val token = JwtIssuer.createJwt(SdkHolder.configuration.appId,
                            SdkHolder.configuration.secret)
                        val jwt = JWT.decode(token)
                        // Date.time is epoch milliseconds, and that value is passed to schedule.
                        val expire = jwt.expiresAt.time
                        SdkHolder.preferences.schedule(expire)
                        // The action runs on SdkHolder.scope, so identify returns before it
                        // finishes.
                        SdkHolder.scope.launch {
                            IdentifyUserAction(token, this@MisaRix).execute()
                        }
                    } catch (ex: JwtIssuer.TokenException) {
                        Log.e("MISARIX SDK", "Token exception $ex")
                        Log.e("MISARIX SDK", "Could not verify the user identification!")
                        state = LifecycleState.ERROR
                    }
                }
            }
            //No point in identifying when in error state.
            LifecycleState.ERROR -> Log.e("MISARIX SDK", "Make sure you have called the configuration method before!")
        }
    }

    /**
     * Setting the environment to be used for api calls.
     *
     * @param key Custom key
     */
    fun setCustomKey(key: String) {
        // Any other key selects production, including an empty key or different casing such as
        // "QA".
        SdkHolder.environment = when (key) {
            "qa" -> ApiEnvironment.QaEnvironment.INSTANCE
            "development" -> ApiEnvironment.DevEnvironment.INSTANCE
            else -> ApiEnvironment.ProductionEnvironment.INSTANCE
        }
    }
}
