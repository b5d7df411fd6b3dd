/*
 * Enumerates notification states for kotlinx.serialization; each maps to a lowercase serialized
 * name, with Delete written as "deleted".
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class NotificationState {
    @SerialName("read")
    Read,

    @SerialName("unread")
    Unread,

    @SerialName("deleted")
    Delete,
}
