/*
 * Models the screens that can be opened as a closed set of cases, then turns each case into a
 * screen name and a JSON payload string. Both functions match on the same four cases.
 */
package ai.misarix.sdk.model

import ai.misarix.sdk.extensions.toStringifiedJson
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

sealed interface PlugScreenPayload {
    object Home : PlugScreenPayload
    object CreateConversation : PlugScreenPayload
    data class Conversation(val id: String) : PlugScreenPayload
    data class Ticket(val id: String, val target: Target) : PlugScreenPayload
}

/**
 * Home maps to an empty name. Every other case gets a fixed snake_case view name.
 */
fun PlugScreenPayload.getScreenDescription() = when (this) {
    is PlugScreenPayload.Home -> ""
    is PlugScreenPayload.Conversation -> "conversations_view"
    is PlugScreenPayload.Ticket -> "tickets_view"
    is PlugScreenPayload.CreateConversation -> "create_conversation"
}

/**
 * Only cases that carry an id produce JSON, and Ticket also adds its target's targetName. Home and
 * CreateConversation return an empty string, not "{}".
 */
fun PlugScreenPayload.toJsonString(): String {
    return when (this) {
        is PlugScreenPayload.Home,
        is PlugScreenPayload.CreateConversation -> {
            ""
        }
        is PlugScreenPayload.Conversation -> {
            buildJsonObject {
                put("id", id)
            }.toStringifiedJson()
        }
        is PlugScreenPayload.Ticket -> {
            buildJsonObject {
                put("id", id)
                put("target", target.targetName)
            }.toStringifiedJson()
        }
    }
}
