/*
 * Defines creating a signed token string from an app id and secret.
 */
package ai.misarix.sdk.security

interface TokenGenerator {
    fun generate(appId: String, secret: String): String
}
