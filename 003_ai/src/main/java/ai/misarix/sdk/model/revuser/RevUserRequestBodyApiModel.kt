/*
 * Property-less serializable singleton used as the request body.
 */
package ai.misarix.sdk.model.revuser

import kotlinx.serialization.Serializable

@Serializable
object RevUserRequestBodyApiModel
