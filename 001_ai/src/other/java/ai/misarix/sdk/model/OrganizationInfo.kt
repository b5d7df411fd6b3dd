/*
 * Holds an organization's display name and domain as plain values.
 */
package ai.misarix.sdk.model

data class OrganizationInfo(
    val displayName: String,
    val domain: String,
)
