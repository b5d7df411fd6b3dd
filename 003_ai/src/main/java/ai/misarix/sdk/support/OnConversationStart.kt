/*
 * Event carrying the id of a started conversation. Its string form, hash and equality all treat
 * the event name as a fixed constant, so only conversationId tells two events apart.
 */
package ai.misarix.sdk.support

data class OnConversationStart(val conversationId: String) : SupportListener {

    override fun toString(): String {
        return "OnConversationStart(name=ON_CONVERSATION_START, conversationId=$conversationId)"
    }

    override fun hashCode(): Int {
        var result = "ON_CONVERSATION_START".hashCode()
        result = 31 * result + conversationId.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is OnConversationStart -> "ON_CONVERSATION_START" == "ON_CONVERSATION_START" &&
                    conversationId == other.conversationId
            else -> false
        }
    }

}
