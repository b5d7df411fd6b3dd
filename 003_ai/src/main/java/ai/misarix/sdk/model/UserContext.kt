package ai.misarix.sdk.model

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
sealed class UserContext {
    @Serializable
    object None : UserContext()
    /**
     * Omitting userId generates a fresh random UUID, including when decoding data without that
     * field.
     */
    @Serializable
    data class Anonymous(val userId: String = UUID.randomUUID().toString()) : UserContext()
    @Serializable
    data class Identified(val identification: Identification) : UserContext()
    @Serializable
    data class Verified(val userId: String, val sessionToken: String, val saveSessionToken: Boolean) : UserContext()
}
