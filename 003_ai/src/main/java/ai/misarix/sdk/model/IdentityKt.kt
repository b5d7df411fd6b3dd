package ai.misarix.sdk.model

import ai.misarix.sdk.extensions.toJsonObject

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
