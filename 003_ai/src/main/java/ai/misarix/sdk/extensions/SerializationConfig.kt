package ai.misarix.sdk.extensions

import ai.misarix.sdk.security.KeyStoreCipher
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Configuration for serialization and security components.
 */
internal object SerializationConfig {
    /**
     * Key store cipher instance.
     */
    val keyStoreCipher: Lazy<KeyStoreCipher> = lazy {
        // Created on first access only, not when this object is loaded.
        createKeyStoreCipher()
    }
    
    fun createKeyStoreCipher(): KeyStoreCipher {
        return KeyStoreCipher.getInstance()
    }
    
    /**
     * Json serializer configuration.
     */
    fun configureJson(builder: JsonBuilder) {
        builder.apply {
            // Unknown keys in the input are skipped instead of failing decoding.
            ignoreUnknownKeys = true
            // Properties at their default value are still written out.
            encodeDefaults = true
            // Lenient mode accepts unquoted keys and strings.
            isLenient = true
        }
    }
    
    /**
     * Json serializer instance.
     */
    val json: Json = Json {
        configureJson(this)
    }
}
