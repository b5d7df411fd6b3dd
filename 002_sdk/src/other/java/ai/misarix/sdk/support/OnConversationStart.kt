/*
 * Carries a conversation ID as a support event with a fixed default name.
 */
package ai.misarix.sdk.support

data class OnConversationStart(
    val name: String = "ON_CONVERSATION_START",
    val conversationId: String
) : SupportEvent
