package ai.misarix.sdk.model

import ai.misarix.sdk.extensions.toJsonObject

/**
 * Generic identity to be used as a replacement for all identity types accepted
 * as part of starting as session with [MisaRix].
 *
 * @property userId User ID to identify the user.
 * @property organizationId Organization of the user.
 * @property accountId Account associated with the user.
 * @property userInfo User-specific information.
 * @property organizationInfo Information about the user's organization.
 * @property accountInfo Information about the user's account.
 */
public data class Identity public constructor(
    val userId: String,
    val organizationId: String? = null,
    val accountId: String?  = null,
    val userInfo: UserInfo? = null,
    val organizationInfo: OrganizationInfo? = null,
    val accountInfo: AccountInfo? = null
)

/**
 * Converts [Identity] into its network representation.
 */
internal fun Identity.toApi(): Identification =
    Identification(
        userId,
        organizationId,
        accountId,
        userInfo?.toApi(),
        organizationInfo?.toApi(),
        accountInfo?.toApi()
    )

/**
 * Arguments are positional and must follow the UserTraits parameter order; null customFields stays
 * null rather than becoming an empty JSON object.
 */
internal fun UserInfo.toApi(): UserTraits =
    UserTraits(displayName, email, fullName, description, phoneNumbers,
        customFields?.toJsonObject())

internal fun OrganizationInfo.toApi(): OrganizationTraits {
    return OrganizationTraits(displayName, domain, description, phoneNumbers, tier,
        customFields?.toJsonObject()
    )
}

internal fun AccountInfo.toApi(): AccountTraits {
    // Accounts pass domains and websites, in this order, where organizations pass a single domain.
    return AccountTraits(displayName, domains, description, phoneNumbers, websites, tier,
        customFields?.toJsonObject()
    )
}
