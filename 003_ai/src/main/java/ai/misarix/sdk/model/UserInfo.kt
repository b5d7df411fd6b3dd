/*
 * Optional user profile details; every field defaults to null, so callers set only what they know.
 */
package ai.misarix.sdk.model

data class UserInfo(
    val displayName: String? = null,
    val email: String? = null,
    val fullName: String? = null,
    val description: String? = null,
    val phoneNumbers: List<String>? = null,
    val customFields: Map<String, Any>? = null
)
