/*
 * Identifies a user, optionally with an organization and descriptive details.
 */
package ai.misarix.sdk.model

data class UserIdentification(
    val userId: String,
    val organizationId: String? = null,
    val userInfo: UserInfo? = null,
    val organizationInfo: OrganizationInfo? = null,
)
