/*
 * Holds the SDK's feature switches as an immutable serializable value whose constructor supplies
 * defaults. A Builder copies every field from a base configuration, by default the shared default
 * instance, and its setters overwrite them in any order. build() then makes a new instance and
 * leaves the base unchanged.
 */
package ai.misarix.sdk.model

import kotlinx.serialization.Serializable

@Serializable
data class FeatureConfiguration @JvmOverloads constructor(
    val enableFrameCapture: Boolean = true,
    val autoStartRecording: Boolean = true,
    val prefersDialogMode: Boolean = false,
    val alwaysUseRemoteConfig: Boolean = true,
    val supportWidgetTheme: SupportWidgetTheme? = null,
    val enableSupportChatStreaming: Boolean = false,
    val supportWidgetArticleSearchFilters: ArticleSearchFilters? = null,
) {
    companion object {
        /**
         * default equals FeatureConfiguration(), so each flag keeps its constructor value, e.g.
         * enableFrameCapture true and prefersDialogMode false.
         */
        @JvmField
        val default = FeatureConfiguration()

        @JvmStatic
        fun builder() = Builder()

        /**
         * Seeding from an existing config changes only what is set, e.g.
         * builder(cfg).prefersDialogMode(true).build() keeps cfg's other six values.
         */
        @JvmStatic
        fun builder(config: FeatureConfiguration) = Builder(config)
    }

    class Builder(base: FeatureConfiguration = default) {
        private var enableFrameCapture: Boolean = base.enableFrameCapture
        private var autoStartRecording: Boolean = base.autoStartRecording
        private var prefersDialogMode: Boolean = base.prefersDialogMode
        private var alwaysUseRemoteConfig: Boolean = base.alwaysUseRemoteConfig
        private var supportWidgetTheme: SupportWidgetTheme? = base.supportWidgetTheme
        private var enableSupportChatStreaming: Boolean = base.enableSupportChatStreaming
        /**
         * Stored as articleSearchFilters here but passed to build() as
         * supportWidgetArticleSearchFilters.
         */
        private var articleSearchFilters: ArticleSearchFilters? = base.supportWidgetArticleSearchFilters

        /**
         * Setters return this Builder through apply so calls chain, and passing null to a nullable
         * setter clears a value inherited from the base.
         */
        fun enableFrameCapture(value: Boolean) = apply { enableFrameCapture = value }
        fun autoStartRecording(value: Boolean) = apply { autoStartRecording = value }
        fun prefersDialogMode(value: Boolean) = apply { prefersDialogMode = value }
        fun alwaysUseRemoteConfig(value: Boolean) = apply { alwaysUseRemoteConfig = value }
        fun supportWidgetTheme(value: SupportWidgetTheme?) = apply { supportWidgetTheme = value }
        fun enableSupportChatStreaming(value: Boolean) = apply { enableSupportChatStreaming = value }
        fun articleSearchFilters(value: ArticleSearchFilters?) = apply { articleSearchFilters = value }

        fun build() = FeatureConfiguration(
            enableFrameCapture = enableFrameCapture,
            autoStartRecording = autoStartRecording,
            prefersDialogMode = prefersDialogMode,
            alwaysUseRemoteConfig = alwaysUseRemoteConfig,
            supportWidgetTheme = supportWidgetTheme,
            enableSupportChatStreaming = enableSupportChatStreaming,
            supportWidgetArticleSearchFilters = articleSearchFilters,
        )
    }
}
