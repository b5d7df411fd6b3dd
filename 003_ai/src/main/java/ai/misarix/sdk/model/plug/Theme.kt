package ai.misarix.sdk.model.plug

import kotlinx.serialization.Serializable

/**
 * A widget theme of the plug settings; the SDK reads none of its fields.
 */
@Serializable
class Theme
