/*
 * Holds a user's display name, email and full name, all required.
 */
package ai.misarix.sdk.model

data class UserInfo(
    val displayName: String,
    val email: String,
    val fullName: String,
)
