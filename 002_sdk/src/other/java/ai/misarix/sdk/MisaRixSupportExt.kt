package ai.misarix.sdk

import ai.misarix.sdk.support.SupportEvent

public fun MisaRix.onSupportEventListener(action: (SupportEvent) -> Unit) {
    // The lazy support object is created on its first access.
    SdkRegistry.supportLazy.withHandler(action)
}
