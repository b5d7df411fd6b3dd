package ai.misarix.sdk.model.plug

import kotlinx.serialization.Serializable

/**
 * Settings of a component's automated answers; the SDK reads none of its fields.
 */
@Serializable
class Turing
