/*
 * Enum of two user kinds, each serialized by its lowercase SerialName instead of the constant's
 * name.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class UserType {
    @SerialName("identified")
    IDENTIFIED,

    @SerialName("anonymous")
    ANONYMOUS
}
