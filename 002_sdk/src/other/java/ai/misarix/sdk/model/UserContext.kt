/*
 * Extension helpers mapping the four listed UserContext variants to a fixed label string and to
 * their user id, where one exists.
 */
package ai.misarix.sdk.model

fun UserContext.getClassName(): String {
    return when (this) {
        is UserContext.None -> "None"
        is UserContext.Identified -> "Identified"
        is UserContext.Anonymous -> "Anonymous"
        is UserContext.Verified -> "Verified"
    }
}

/**
 * None yields null; Identified takes the id from its nested identification, while the other two
 * expose userId directly.
 */
fun UserContext.getUserIdentifier(): String? {
    return when (this) {
        is UserContext.None -> null
        is UserContext.Identified -> this.identification.userId

        is UserContext.Anonymous -> this.userId
        is UserContext.Verified -> this.userId
    }
}
