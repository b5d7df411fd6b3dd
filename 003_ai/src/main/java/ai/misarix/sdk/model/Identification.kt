package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Property names differ from the wire names: userId is sent as userRef, organizationId as orgRef,
 * accountId as accountRef.
 */
@Serializable
data class Identification(
        @SerialName("userRef") val userId: String,
        @SerialName("orgRef") val organizationId: String? = null,
        @SerialName("accountRef") val accountId: String? = null,
        @SerialName("user_traits") val userTraits: UserTraits? = null,
        @SerialName("org_traits") val organizationTraits: OrganizationTraits? = null,
        @SerialName("account_traits") val accountTraits: AccountTraits? = null
)
