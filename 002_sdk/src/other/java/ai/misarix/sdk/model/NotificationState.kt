package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Notification read state.
 */
@Serializable
enum class NotificationState {
    /** The notification has been read. */
    @SerialName("read")
    Read,

    /** The notification is unread. */
    @SerialName("unread")
    Unread,

    /** The notification is marked as deleted. */
    @SerialName("deleted")
    Delete
}
