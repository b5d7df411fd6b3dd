/*
 * Forwards each support event to the single listener last set; until one is set, events are
 * dropped.
 */
package ai.misarix.sdk.support

import ai.misarix.sdk.interfaces.Support

internal class MisaRixSupport: Support {
    private var eventListener: (SupportEvent) -> Unit = {}

    override fun setOnEventListener(action: (SupportEvent) -> Unit) {
        eventListener = action
    }

    override fun onSupportEvent(event: SupportEvent) {
        eventListener.invoke(event)
    }
}
