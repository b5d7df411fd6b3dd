/*
 * Forwards each conversation-start event to the handler taken from DefaultEventListener.listener.
 */
package ai.misarix.sdk.support

internal class EventDispatcher {

    private var handler: (OnConversationStart) -> Unit = DefaultEventListener.listener

    fun dispatch(event: OnConversationStart) {
        handler(event)
    }
}
