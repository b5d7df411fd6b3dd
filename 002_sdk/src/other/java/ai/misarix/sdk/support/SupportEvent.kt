/*
 * Event types a support widget reports, each with a name; some also carry a conversation id or
 * unread count.
 */
package ai.misarix.sdk.support

interface SupportEvent {
    val name: String

    data class OnWidgetReady(
        override val name: String,
    ) : SupportEvent

    data class OnWidgetClosed(
        override val name: String,
    ) : SupportEvent

    data class OnConversationStart(
        override val name: String,
        val conversationId: String,
    ) : SupportEvent

    /**
     * Holds the count given at construction; no range is enforced.
     */
    data class OnUnreadCountChanged(
        override val name: String,
        val count: Int,
    ) : SupportEvent

    data class OnWidgetReopened(
        override val name: String,
    ) : SupportEvent
}
