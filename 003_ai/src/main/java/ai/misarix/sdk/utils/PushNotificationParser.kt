/*
 * Decodes a push notification's JSON text into a PushNotification and picks which support screen
 * to open from its item. Conversations and tickets map to their own payloads, and every other case
 * opens Home. Text that still fails to decode throws from decodeFromString, since nothing here
 * catches it.
 */
package ai.misarix.sdk.utils

import ai.misarix.sdk.model.PushNotification
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.Target
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

object PushNotificationParser {
    fun parsePushNotification(userInfo: String): SupportScreenPayload {
        // A new lenient Json instance is built on each call, and unknown keys are ignored, so
        // extra payload fields do not break decoding.
        val json = Json {
            configureJson()
        }

        val pushNotification = json.decodeFromString<PushNotification>(userInfo)
        val item = pushNotification.item

        // A null item or any other type, such as "chat", falls to Home.
        return when (item?.type) {
            "conversation" -> {
                SupportScreenPayload.Conversation(item.id)
            }
            "ticket" -> {
                val id = item.id
                // Any target other than "details", including null, opens the discussion view.
                val target = when (item.target) {
                    "discussion" -> Target.DISCUSSION
                    "details" -> Target.DETAILS
                    else -> Target.DISCUSSION
                }
                SupportScreenPayload.Ticket(id, target)
            }
            else -> {
                SupportScreenPayload.Home
            }
        }
    }

    private fun JsonBuilder.configureJson() {
        isLenient = true
        ignoreUnknownKeys = true
    }
}
