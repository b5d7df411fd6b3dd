/*
 * Holds SDK-wide singletons: a lenient JSON configuration that ignores unknown keys and omits
 * nulls, plus a CipherProvider created lazily.
 */
package ai.misarix.sdk.extensions

import ai.misarix.sdk.security.CipherProvider
import kotlinx.serialization.json.Json

internal object SdkGlobals {
    val json: Json = Json {
        encodeDefaults = true
        explicitNulls = false
        ignoreUnknownKeys = true
    }



    val securityLazy = lazy { CipherProvider() }
    val security: CipherProvider by securityLazy
}
