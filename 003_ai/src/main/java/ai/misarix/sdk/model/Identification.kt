/*
 * Describes a user identity, with optional organization, account and trait data, and maps it into
 * the request body for the rev user identity API. The conversion logs an error for a blank appId
 * or userId but still builds and returns the body, then logs a success line with the userRef and
 * settingsId it produced.
 */
package ai.misarix.sdk.model

import ai.misarix.sdk.model.revuseridentity.RevUserIdentityRequestBodyApiModel
import ai.misarix.sdk.utils.SdkLogger
import com.userexperior.networkmodels.logging.LogLevel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys differ from the property names, and only userId is required; the other fields default
 * to null when absent.
 */
@Serializable
data class Identification(
        @SerialName("userRef") val userId: String,
        @SerialName("orgRef") val organizationId: String? = null,
        @SerialName("accountRef") val accountId: String? = null,
        @SerialName("user_traits") val userTraits: UserTraits? = null,
        @SerialName("org_traits") val organizationTraits: OrganizationTraits? = null,
        @SerialName("account_traits") val accountTraits: AccountTraits? = null
)

/** Converts this identification into the request body for the rev user identity API. */
internal fun Identification.toRevUserIdentityRequestBodyApiModel(appId: String): RevUserIdentityRequestBodyApiModel {
    // Warn when appId is blank
    if (appId.isBlank()) {
        // This only logs; the blank appId is still passed through below.
        SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "WARNING: appId is blank in toRevUserIdentityRequestBodyApiModel - this may cause API failures", doStoreInDB = true)
    }
    
    /**
     * isBlank also catches whitespace-only values such as "  ".
     */
    if (this.userId.isBlank()) {
        SdkLogger.log(LogLevel.ERROR, "MISARIX SDK", "WARNING: userId is blank in toRevUserIdentityRequestBodyApiModel - this will cause API failures", doStoreInDB = true)
    }
    
    /**
     * Arguments are positional, so their order must match the constructor's parameters; appId
     * lands in settingsId.
     */
    val result = RevUserIdentityRequestBodyApiModel(
        this.accountId,
        this.accountTraits,
        this.organizationId,
        this.organizationTraits,
        appId, // appId parameter becomes settingsId
        this.userId,
        this.userTraits
    )
    
    // Log the created model
    SdkLogger.info("MISARIX SDK", "Successfully created RevUserIdentityRequestBodyApiModel for userId: ${result.userRef ?: "null"}, settingsId: ${result.settingsId ?: "null"}", doStoreInDB = true)
    
    /**
     * Returned even when the blank-value errors above were logged.
     */
    return result
}
