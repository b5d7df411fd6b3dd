/*
 * Serializable feature switches with defaults, so callers, including Java through the generated
 * overloads, can override only some.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
public data class FeatureConfiguration @JvmOverloads constructor(
    val enableFrameCapture: Boolean = true,
    val autoStartRecording: Boolean = true,
    val prefersDialogMode: Boolean = false,
    val alwaysUseRemoteConfig: Boolean = true,
    val supportWidgetTheme: SupportWidgetTheme? = null,
) {
    public companion object {
        /**
         * Exposed to Java as a plain static field, built once with every default.
         */
        @JvmField
        public val default: FeatureConfiguration = FeatureConfiguration()
    }
}
