/*
 * Builds an HMAC-SHA256 signed JWT from an app id and a Base64 secret. The secret must decode to
 * UTF-8 text of the form "accountId|key". The account id becomes the subject and a custom claim,
 * and the key signs the token. Each failure stage throws its own TokenError.
 */
package ai.misarix.sdk.security

import ai.misarix.sdk.InternalSDK

import android.util.Base64

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm

import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.UUID

object AppTokenGenerator : TokenGenerator {
    private const val AUDIENCE = "janus"

    /**
     * Read once, when the object is first accessed.
     */
    private val ISSUER_ID: String = InternalSDK.environment.issuerID

    private const val TOKEN_TYPE_AAT = "urn:misarix:params:oauth:token-type:aat"
    private const val SVC_ACC_CLAIM = "http://misarix.ai/svcacc"
    private const val TOKEN_TYPE_CLAIM = "http://misarix.ai/tokentype"
    private const val TYP = "JWT"

    override fun generate(appId: String, secret: String): String {
        val decodedSecret = try {
            val decodedData = Base64.decode(secret, Base64.DEFAULT)
            String(decodedData, charset = StandardCharsets.UTF_8)
        } catch (e: Throwable) {
            throw TokenError.CouldNotDecodeSecret
        }

        // "acct|k1" splits into two parts and passes. "a|b|c" (three parts) or text with no "|"
        // (one part) ends in InvalidSecret.
        val secretChunks = decodedSecret.split("|")
        if (secretChunks.size == 2) {
            val accountId = secretChunks.first()
            val key = secretChunks[1]

            // The token expires 7 days from now
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, 7)

            val tokenIdUUIDString = UUID.randomUUID().toString()
            val builder = JWT.create()
                .withIssuer(ISSUER_ID)
                .withExpiresAt(calendar.time)
                .withIssuedAt(Calendar.getInstance().time)
                .withJWTId(tokenIdUUIDString)
                .withSubject(accountId)
                .withAudience(AUDIENCE)
                .withClaim(SVC_ACC_CLAIM, accountId)
                .withClaim(TOKEN_TYPE_CLAIM, TOKEN_TYPE_AAT)
                .withHeader(mapOf("kid" to appId, "typ" to TYP, "iss" to ISSUER_ID))

            return try {
                // Any exception while signing, such as a rejected key, is replaced by
                // CouldNotSignToken.
                builder.sign(Algorithm.HMAC256(key))
            } catch (e: Throwable) {
                throw TokenError.CouldNotSignToken
            }
        } else {
            throw TokenError.InvalidSecret
        }
     }

    /**
     * The cases are singleton objects with no cause attached, so callers can match them with when.
     */
    sealed class TokenError : Throwable() {
        object CouldNotDecodeSecret : TokenError()
        object InvalidSecret : TokenError()
        object CouldNotSignToken : TokenError()
    }
}
