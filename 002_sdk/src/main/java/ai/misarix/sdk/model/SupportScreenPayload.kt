package ai.misarix.sdk.model

/**
 * Support screens that can be opened.
 */
sealed interface SupportScreenPayload {
    /** Open the home screen. */
    object Home : SupportScreenPayload

    /**
     * Opens an existing conversation by its id.
     */
    data class Conversation(val id: String) : SupportScreenPayload

    data class Ticket(val id: String, val target: Target) : SupportScreenPayload

    /**
     * Null prefilledMessage starts the new conversation empty.
     */
    data class CreateConversation(val prefilledMessage: String? = null) : SupportScreenPayload
}
