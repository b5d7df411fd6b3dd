/*
 * Maps a JSON object whose "rev_user" field holds one RevUserApiModel.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RevUserResponseApiModel(
    @SerialName("rev_user")
    val revUser: RevUserApiModel
)
