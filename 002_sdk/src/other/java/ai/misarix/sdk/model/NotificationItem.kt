package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a single notification object.
 *
 * @property id Unique identifier of the notification.
 * @property displayId Displayable identifier of the notification, if available.
 * @property target Target the notification refers to, if any.
 * @property title Notification title, if provided.
 * @property type Type of the notification, if known.
 * @property idV1 v1 ID of the notification, if present.
 */
@Serializable
data class NotificationItem(
    val id: String,
    @SerialName("display_id") val displayId: String? = null,
    val target: String? = null,
    val title: String? = null,
    val type: String? = null,
    @SerialName("id_v1") val idV1: String? = null,
)
