/*
 * Models the user as one of four serializable states, from none to a verified session, with
 * extensions mapping any state to a fixed name or its user id.
 */
package ai.misarix.sdk.model

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
sealed class UserContext {
    @Serializable
    object None : UserContext()
    @Serializable
    data class Anonymous(val userId: String = UUID.randomUUID().toString()) : UserContext()
    @Serializable
    data class Identified(val identification: Identification) : UserContext()
    @Serializable
    data class Verified(val userId: String, val sessionToken: String, val saveSessionToken: Boolean) : UserContext()
}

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

fun UserContext.getUserIdentifier(): String? {
    // None is the only state without an id; Identified takes its id from the nested
    // Identification.
    return when (this) {
        is UserContext.None -> null
        is UserContext.Identified -> this.identification.userId
        is UserContext.Anonymous -> this.userId
        is UserContext.Verified -> this.userId
    }
}
