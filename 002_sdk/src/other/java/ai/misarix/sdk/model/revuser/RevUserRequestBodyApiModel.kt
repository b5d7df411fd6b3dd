/*
 * A field-less serializable singleton used as the request body; it encodes with no fields.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.Serializable

@Serializable
internal object RevUserRequestBodyApiModel
