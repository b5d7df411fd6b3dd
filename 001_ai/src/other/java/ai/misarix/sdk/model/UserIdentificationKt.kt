/*
 * Copies the identification models field by field into their internal API counterparts, and fixes
 * the JVM class name as UserIdentificationKt.
 */
@file:JvmName("UserIdentificationKt")

package ai.misarix.sdk.model

/**
 * Null user or organization info gives null traits, not empty ones.
 */
internal fun UserIdentification.toApi() = Identification(
    userId = userId,
    organizationId = organizationId,
    userTraits = userInfo?.toApi(),
    organizationTraits = organizationInfo?.toApi(),
)

internal fun UserInfo.toApi() = UserTraits(
    displayName = displayName,
    email = email,
    fullName = fullName,
)

internal fun OrganizationInfo.toApi() = OrganizationTraits(
    displayName = displayName,
    domain = domain,
)
