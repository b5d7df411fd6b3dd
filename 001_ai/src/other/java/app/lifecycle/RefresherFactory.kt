/*
 * Supplies the lazy initializer for SdkHolder.tokenRefresher, passing in the holder's scheduler.
 */
package app.lifecycle

import app.hooks.TokenRefresher

internal object RefresherFactory : () -> TokenRefresher {

    override fun invoke(): TokenRefresher = TokenRefresher(SdkHolder.preferences)
}
