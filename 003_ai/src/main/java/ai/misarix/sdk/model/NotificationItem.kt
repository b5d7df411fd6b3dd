package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Class representing a notification entity, with the following properties:
 *
 * @property id Notification ID.
 * @property displayId Display ID of notification.
 * @property target Target ID.
 * @property title Title of notification.
 * @property type Type of notification.
 * @property idV1 ID of notification (v1).
 */
@Serializable
public data class NotificationItem(
    @SerialName("id")
    val id: String,
    @SerialName("display_id")
    val displayId: String? = null,
    @SerialName("target")
    val target: String? = null,
    @SerialName("title")
    val title: String? = null,
    @SerialName("type")
    val type: String? = null,
    @SerialName("id_v1")
    val idV1: String? = null
)
