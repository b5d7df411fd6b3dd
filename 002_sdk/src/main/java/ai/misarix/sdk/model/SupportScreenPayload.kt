package ai.misarix.sdk.model

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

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

/**
 * Home has no screen description and maps to an empty string.
 */
fun SupportScreenPayload.getScreenDescription(): String =
    when (this) {
        is SupportScreenPayload.Home -> ""
        is SupportScreenPayload.Conversation -> "conversations_view"
        is SupportScreenPayload.Ticket -> "tickets_view"
        is SupportScreenPayload.CreateConversation -> "create_conversation"
    }

/**
 * Backslashes and quotes are backslash-escaped so the JSON can sit inside another double-quoted
 * string, e.g. {"id":"7"} becomes {\"id\":\"7\"}. Home and CreateConversation carry no payload and
 * give an empty string.
 */
fun SupportScreenPayload.toJsonString(): String =
    when (this) {
        is SupportScreenPayload.Home, is SupportScreenPayload.CreateConversation -> ""
        is SupportScreenPayload.Conversation -> buildJsonObject {
            put("id", id)
        }.toString().replace("\\", "\\\\").replace("\"", "\\\"")

        is SupportScreenPayload.Ticket -> buildJsonObject {
            put("id", id)
            put("target", target.targetName)
        }.toString().replace("\\", "\\\\").replace("\"", "\\\"")
    }
