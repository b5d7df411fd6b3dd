/*
 * Turns a JSON push payload into a support-screen payload, then sends that payload to the support
 * widget. The result of parseSupportScreenPayload is meant to be passed to openSupportScreen.
 * Whether SdkRegistry.plugWidget is set decides the route: with no widget, the payload is queued
 * in SdkRegistry.pendingQueue and support is shown; with a widget, it is sent to that widget
 * directly.
 */
package ai.misarix.sdk.utils

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.SdkRegistry
import ai.misarix.sdk.model.PushNotification
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.Target
import ai.misarix.sdk.model.screenDescription
import ai.misarix.sdk.model.toJsonString
import ai.misarix.sdk.showSupport
import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Utilities for handling push notifications
 */
internal object PushNotificationUtils {
    /**
     * Parse a push notification payload and return support screen payload
     */
    fun parseSupportScreenPayload(userInfo: String): SupportScreenPayload {
        // ignoreUnknownKeys lets extra fields through, but malformed JSON or missing required
        // fields still make decodeFromString throw out of this method.
        val json = Json { ignoreUnknownKeys = true }
        val pushNotification = json.decodeFromString<PushNotification>(userInfo)

        // A missing item or an unrecognised type falls back to Home; for example, type "survey"
        // yields Home.
        val payload = when (pushNotification.item?.type) {
            "conversation" -> {
                SupportScreenPayload.Conversation(
                    chatId = pushNotification.item.id
                )
            }
            "ticket" -> {
                SupportScreenPayload.Ticket(
                    id = pushNotification.item.id, target = when (pushNotification.item.target) {
                        "discussion" -> {
                            ai.misarix.sdk.model.Target.DISCUSSION
                        }

                        "details" -> {
                            ai.misarix.sdk.model.Target.DETAILS
                        }

                        else -> ai.misarix.sdk.model.Target.DISCUSSION
                    }
                )
            }
            else -> {
                SupportScreenPayload.Home
            }
        }
        return payload
    }

    /**
     * Open the support screen with the given payload
     */
    fun openSupportScreen(context: Context, payload: SupportScreenPayload) {
        // With no widget yet, the payload is queued in pendingQueue before support is shown. It is
        // not sent directly.
        if (SdkRegistry.plugWidget == null) {
            SdkRegistry.pendingQueue.offer(payload)
            MisaRix.showSupport(context)
        } else {
            // Reading the property into a local lets the compiler smart-cast it, and the inner
            // null check covers it being cleared between reads.
            val widget = SdkRegistry.plugWidget
            if (widget != null) {
                // CreateConversation uses its own widget call instead of the JSON message.
                if (payload is SupportScreenPayload.CreateConversation) {
                    widget.showCreateConversation(payload)
                } else {
                    val obj = buildJsonObject {
                        put("type", "openWidget")
                        // Home sends only {"type":"openWidget"}. Other payloads also add
                        // activePage from screenDescription, plus their own JSON nested as a
                        // string value under activePageOptions.
                        if (payload !is SupportScreenPayload.Home) {
                            put("activePage", payload.screenDescription)
                            put("activePageOptions", payload.toJsonString())
                        }
                    }
                    widget.openWidget(obj.toString())
                }
            }
        }
    }
}
