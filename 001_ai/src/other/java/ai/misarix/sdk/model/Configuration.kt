package ai.misarix.sdk.model

/**
 * MisaRix configuration for the SDKs boot sequence.
 *
 * @property appId App identifier
 * @property secret Secret identifier
 * @property organizationSlug Organization identifier
 * @property identification user identification
 * @property accessToken Access token used in api calls
 */
data class Configuration(
    val appId: String,
    val secret: String,
    val organizationSlug: String,
    var identification: Identification? = null,
    var accessToken: String? = null
)
