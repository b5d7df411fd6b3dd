/*
 * Returns a new EventDispatcher on each call, holding no shared state.
 */
package ai.misarix.sdk

import ai.misarix.sdk.support.EventDispatcher

internal object SupportHandlerProvider : () -> EventDispatcher {
    override fun invoke(): EventDispatcher {
        return EventDispatcher()
    }
}
