package ai.misarix.sdk

import ai.misarix.sdk.support.SupportListener

/**
 * Sets the listener that receives support-related events (e.g., button taps).
 */
fun MisaRix.onSupportEventListener(action: (SupportListener) -> Unit) {
    // The holder is created on the first use of this call.
    SdkRegistry.supportEventHolder.onEvent = action
}
