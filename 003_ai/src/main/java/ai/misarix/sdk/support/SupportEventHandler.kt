package ai.misarix.sdk.support

/**
 * Class holding the callback that receives support events.
 */
class SupportEventHandler {

    /**
     * A callback function to handle [SupportListener] events.
     * The default callback ignores the event.
     */
    var onEvent: (SupportListener) -> Unit = { }
}
