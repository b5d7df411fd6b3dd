/*
 * Holds process-wide SDK state, including configuration, scheduler, environment, a coroutine
 * scope, and a lazily built refresher and token client, where building the client also builds the
 * refresher.
 */
package app.lifecycle

import ai.misarix.sdk.model.Configuration
import app.environment.ApiEnvironment
import app.hooks.TokenRefresher
import app.scheduling.Scheduler
import auth.TokenClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

object SdkHolder {

    /**
     * Reading this before it is assigned throws, and both token requests and the refresher depend
     * on it.
     */
    internal lateinit var configuration: Configuration

    internal lateinit var preferences: Scheduler

    /**
     * Read once when the refresher is built, so later changes do not affect that refresher's
     * baseUrl.
     */
    internal var environment: ApiEnvironment = ApiEnvironment.ProductionEnvironment.INSTANCE

    internal val tokenRefresher: Lazy<TokenRefresher> = lazy(RefresherFactory)

    internal val tokenService: Lazy<TokenClient> = lazy(ServiceFactory)

    internal val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)
}
