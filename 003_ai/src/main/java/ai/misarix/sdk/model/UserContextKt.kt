package ai.misarix.sdk.model

/**
 * A helper function that mimics the class's simple name.
 */
fun UserContext.getClassName(): String {
    return when (this) {
        is UserContext.None -> "None"
        is UserContext.Identified -> "Identified"
        is UserContext.Anonymous -> "Anonymous"
        is UserContext.Verified -> "Verified"
    }
}

/**
 * Null only for None; Identified reads the id from its nested identification, while Anonymous and
 * Verified carry their own userId.
 */
fun UserContext.getUserIdentifier(): String? {
    return when (this) {
        is UserContext.None -> null
        is UserContext.Identified -> this.identification.userId
        is UserContext.Anonymous -> this.userId
        is UserContext.Verified -> this.userId
    }
}
