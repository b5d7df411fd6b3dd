package ai.misarix.sdk

import ai.misarix.sdk.support.SupportEvent

public fun MisaRix.onSupportEventListener(action: (SupportEvent) -> Unit) {
    // The local is delegated, so the lazy support object is resolved on its first access below.
    val removeHandler by SdkRegistry.supportLazy
    removeHandler.withHandler(action)
}
