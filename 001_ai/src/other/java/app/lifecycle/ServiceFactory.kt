/*
 * Supplies the lazy initializer for SdkHolder.tokenService, wrapping the shared refresher.
 */
package app.lifecycle

import auth.TokenClient

internal object ServiceFactory : () -> TokenClient {

    override fun invoke(): TokenClient = TokenClient(SdkHolder.tokenRefresher.value)

}
