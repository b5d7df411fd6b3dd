/*
 * Holds optional organization details; every field is nullable and defaults to null, so any subset
 * may be supplied.
 */
package ai.misarix.sdk.model

data class OrganizationInfo(
    val displayName: String? = null,
    val domain: String? = null,
    val description: String? = null,
    val phoneNumbers: List<String>? = null,
    val tier: String? = null,
    val customFields: Map<String, Any>? = null
)
