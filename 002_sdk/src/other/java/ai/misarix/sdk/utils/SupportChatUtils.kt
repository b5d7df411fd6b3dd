package ai.misarix.sdk.utils

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.InternalSDK
import ai.misarix.sdk.interfaces.queueNavigation
import ai.misarix.sdk.model.PushNotification
import ai.misarix.sdk.model.SupportScreenPayload
import ai.misarix.sdk.model.Target
import ai.misarix.sdk.showSupport
import android.content.Context
import kotlinx.serialization.json.Json

/**
 * Creates a [SupportScreenPayload] object from a user info string.
 *
 * This function deserializes a user info string into a [PushNotification] object and uses the
 * resulting object to create a [SupportScreenPayload] object with the appropriate payload type.
 *
 * @param userInfo A user info string.
 * @return A [SupportScreenPayload] object with the appropriate payload type.
 */
fun getSupportScreenPayload(userInfo: String): SupportScreenPayload {
    // Unknown keys and lenient syntax are accepted, but input that cannot be parsed as a
    // PushNotification still throws.
    val json = Json { isLenient = true; ignoreUnknownKeys = true }
    val pushNotification = json.decodeFromString<PushNotification>(userInfo)

    // A missing item or an unrecognised type opens Home. A conversation or ticket item without an
    // id throws a NullPointerException. Any ticket target other than "details", including none,
    // opens the discussion.
    val payload = when (pushNotification.item?.type) {
        "conversation" -> SupportScreenPayload.Conversation(
            id = pushNotification.item?.id!!
        )

        "ticket" -> SupportScreenPayload.Ticket(
            id = pushNotification.item?.id!!,
            target = when (pushNotification.item?.target) {
                "discussion" -> Target.DISCUSSION
                "details" -> Target.DETAILS
                else -> Target.DISCUSSION
            }
        )

        else -> SupportScreenPayload.Home
    }

    return payload
}

/**
 * Handles navigation to the support screen based on the specified [SupportScreenPayload].
 *
 * If the plug widget is not initialized, it pushes the specified payload to the queue and opens the Support screen.
 *
 * If the plug widget is already initialized, it navigates to the specified payload.
 *
 * @param context The context of the current activity.
 * @param payload The [SupportScreenPayload] specifying the navigation target.
 */
fun handleSupportScreenNavigation(context: Context, payload: SupportScreenPayload) {
    // If plug widget is not initialized, push the payload to the queue and open the Support screen
    if (InternalSDK.plugWidget == null) {
        // The payload is queued before support is shown, because no widget exists yet to navigate.
        queueNavigation(payload)
        MisaRix.showSupport(context = context)
    } else {
        // When a widget already exists, it navigates directly and nothing is queued.
        InternalSDK.plugWidget?.navigate(payload)
    }
}
