/*
 * Lists filter operators for serialization; each @SerialName is the constant's name in lowercase,
 * so a JSON value such as "not_in" maps to NOT_IN.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class FilterOperator {
    /**
     * No fallback constant exists, so an unlisted wire string maps to no entry.
     */
    @SerialName("all_of") ALL_OF,
    @SerialName("and") AND,
    @SerialName("date_time_preset") DATE_TIME_PRESET,
    @SerialName("empty") EMPTY,
    @SerialName("eq") EQ,
    @SerialName("gt") GT,
    @SerialName("gte") GTE,
    @SerialName("in") IN,
    @SerialName("lt") LT,
    @SerialName("lte") LTE,
    @SerialName("ne") NE,
    @SerialName("not_empty") NOT_EMPTY,
    @SerialName("not_in") NOT_IN,
    @SerialName("or") OR
}
