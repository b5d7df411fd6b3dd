/*
 * Defines the serializable body of a rev user identity request, mapping Kotlin property names to
 * snake_case JSON keys through SerialName.
 */
package ai.misarix.sdk.model.revuseridentity

import ai.misarix.sdk.model.AccountTraits
import ai.misarix.sdk.model.OrganizationTraits
import ai.misarix.sdk.model.UserTraits

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only settingsId and userRef are non-nullable, while the account, org and trait fields may be
 * null; settingsId serializes under setting_id, not settings_id.
 */
@Serializable
internal data class RevUserIdentityRequestBodyApiModel(
    @SerialName("account_ref")
    val accountRef: String?,
    @SerialName("account_traits")
    val accountTraits: AccountTraits?,
    @SerialName("org_ref")
    val orgRef: String?,
    @SerialName("org_traits")
    val orgTraits: OrganizationTraits?,
    @SerialName("setting_id")
    val settingsId: String,
    @SerialName("user_ref")
    val userRef: String,
    @SerialName("user_traits")
    val userTraits: UserTraits?,
)
