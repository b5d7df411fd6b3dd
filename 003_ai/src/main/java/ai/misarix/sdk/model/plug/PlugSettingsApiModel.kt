/*
 * Holds plug settings decoded with kotlinx.serialization, mapping snake_case JSON keys such as
 * proxy_domain onto Kotlin properties.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties defaulting to null may be absent from the JSON, but id, name, status, integrationKeys
 * and observability have no default, so decoding fails without them.
 */
@Serializable
data class PlugSettingsApiModel(
    @SerialName("id") val id: String,
    @SerialName("name") val name: String,
    @SerialName("status") val status: String,
    @SerialName("proxy_domain") val proxyDomain: String? = null,
    @SerialName("integration_keys") val integrationKeys: List<IntegrationKey>,
    @SerialName("mobile_platform_keys") val mobilePlatformKeys: List<MobilePlatformKey>? = null,
    @SerialName("observability") val observability: Observability,
    @SerialName("web") val web: Web? = null,
    @SerialName("widget_display_expression") val widgetDisplayExpression: WidgetDisplayExpression? = null
)
