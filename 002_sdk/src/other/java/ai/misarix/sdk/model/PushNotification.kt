/*
 * Describes a push notification payload that kotlinx.serialization reads and writes, mapping
 * snake_case JSON keys to Kotlin properties.
 */
package ai.misarix.sdk.model

import ai.misarix.sdk.model.user.UserBaseSummaryApiModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless notificationId, actor, state, type, title and body are present; the rest
 * default to null, and only device is var, so it can be set after decoding.
 */
@Serializable
data class PushNotification(
    val id: String? = null,
    @SerialName("notification_id")
    val notificationId: String,
    @SerialName("notification_id_v1")
    val notificationIdV1: String? = null,
    val actor: UserBaseSummaryApiModel,
    val state: NotificationState,
    val type: String,
    val title: String,
    val body: String,
    val subtitle: String? = null,
    var device: Device? = null,
    val url: String? = null,
    val item: NotificationItem? = null,
    val parent: AtomBaseSummaryApiModel? = null,
    @SerialName("source_id")
    val sourceId: String? = null
)
