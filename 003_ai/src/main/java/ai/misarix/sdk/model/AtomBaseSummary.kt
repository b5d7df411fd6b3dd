/*
 * Internal contract: each summary has a required id and nullable display id.
 */
package ai.misarix.sdk.model

internal interface AtomBaseSummary {
    val id: String
    val displayId: String?
}
