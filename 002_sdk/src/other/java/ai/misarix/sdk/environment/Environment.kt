package ai.misarix.sdk.environment

/**
 * Represents the environment in which the MisaRix SDK operates.
 * This sealed class defines different environments such as Development, QA, and Production,
 * along with URLs and keys associated with each environment.
 *
 * @property widgetUrlVersion The version number for widget URLs.
 * @property envKey A unique key identifying the environment.
 * @property widgetUrl The base URL for widget resources.
 * @property apiEndpointUrl The URL endpoint for API interactions.
 * @property issuerID The issuer ID associated Plug identities.
 */
internal sealed class Environment {
    abstract val envKey: String
    /**
     * Not abstract, so it is set in the base constructor before the subclass initializers below
     * read it; every widgetUrl therefore ends in "/v3/android.html".
     */
    val widgetUrlVersion: Int = 3
    abstract val widgetUrl: String
    abstract val apiEndpointUrl: String
    abstract val issuerID: String

    /**
     * Represents the QA environment configuration.
     */
    object QA : Environment() {
        /**
         * Each object has its own key ("QA", "DEV" or "PROD"), so the key alone tells the
         * environments apart.
         */
        override val envKey: String = "QA"
        override val widgetUrl: String =
            "https://plug-platform.qa.vendor-eng.example/static/mobile/v$widgetUrlVersion/android.html"
        /**
         * A bare host name with no scheme or trailing slash, unlike issuerID and widgetUrl.
         */
        override val apiEndpointUrl: String = "api.qa.vendor-eng.example"
        override val issuerID: String = "https://self.auth-token.qa.vendor-eng.example/"
    }

    /**
     * Represents the Development environment configuration.
     */
    object Development : Environment() {
        override val envKey: String = "DEV"
        override val widgetUrl: String =
            "https://plug-platform.dev.vendor-eng.example/static/mobile/v$widgetUrlVersion/android.html"
        override val apiEndpointUrl: String = "api.dev.vendor-eng.example"
        override val issuerID: String = "https://self.auth-token.dev.vendor-eng.example/"
    }

    /**
     * Represents the Production environment configuration.
     */
    object Production : Environment() {
        override val envKey: String = "PROD"
        override val apiEndpointUrl: String = "api.vendor.example"
        override val widgetUrl: String =
            "https://plug-platform.vendor.example/static/mobile/v$widgetUrlVersion/android.html"
        override val issuerID: String = "https://self.auth-token.vendor.example/"
    }

}
