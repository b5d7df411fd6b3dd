package ai.misarix.sdk.utils

internal object Constants {
    /**
     * This tag differs from the "MISARIX SDK" tag written by DefaultLogger, so a filter on one tag
     * will not show the other's messages.
     */
    val LOG_TAG = "MisaRixSDK"
}
