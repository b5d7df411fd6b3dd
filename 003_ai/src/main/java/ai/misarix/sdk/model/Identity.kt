package ai.misarix.sdk.model

/**
 * Generic identity to be used as a replacement for all identity types accepted
 * as part of starting as session with [MisaRixSDK].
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
