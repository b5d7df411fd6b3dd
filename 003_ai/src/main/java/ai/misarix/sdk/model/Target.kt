package ai.misarix.sdk.model

/**
 * Part of a ticket that a push notification opens; targetName is sent to the widget.
 */
enum class Target(val targetName: String) {
    DISCUSSION("discussion"),
    DETAILS("details"),
}
