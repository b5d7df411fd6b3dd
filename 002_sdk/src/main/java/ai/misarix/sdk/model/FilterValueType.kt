/*
 * Distinguishes filter value kinds, serialized as the lowercase strings "json" and "part".
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class FilterValueType {
    @SerialName("json") JSON,
    @SerialName("part") PART
}
