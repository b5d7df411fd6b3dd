/*
 * Creates a signed access token for an app. It Base64-decodes the secret, splits it on "|" into a
 * subject and a signing key, then builds claims with a seven-day expiry, a random ID and the
 * environment's issuer, and signs them with HMAC-SHA256. Each failing stage throws its own
 * TokenException.
 */
package auth2

import app.lifecycle.SdkHolder
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import java.util.Base64
import java.util.Calendar
import java.util.UUID

internal object JwtIssuer {

    /**
     * Read once when the object is first used, then reused for every token.
     */
    private val issuer: String = SdkHolder.environment.issuer

    internal fun createJwt(appId: String, secret: String): String {
        val decodedSecret = try {
            // Only Base64 errors reach the catch, since decodeToString replaces invalid UTF-8
            // instead of throwing.
            Base64.getDecoder().decode(secret).decodeToString()
        } catch (e: Throwable) {
            throw TokenException.SecretDecodeException
        }

        // The decoded secret has the form "<subject>|<signing secret>".
        val (orgId, sharedSecret) = decodedSecret.split("|").takeIf { it.size == 2 }
            ?: throw TokenException.MalformedSecretException

        // Seven calendar days from now, in the device's default time zone.
        val expiration = Calendar.getInstance().apply { add(Calendar.DATE, 7) }
        val jwtId = UUID.randomUUID().toString()

        val builder = JWT.create()
            .withIssuer(issuer)
            .withExpiresAt(expiration.time)
            .withIssuedAt(Calendar.getInstance().time)
            .withJWTId(jwtId)
            .withSubject(orgId)
            .withAudience("janus")
            .withClaim("http://misarix.ai/svcacc", orgId)
            .withClaim("http://misarix.ai/tokentype", "urn:misarix:params:oauth:token-type:aat")
            .withHeader(mapOf("kid" to appId, "typ" to "JWT", "iss" to issuer))

        return try {
            builder.sign(Algorithm.HMAC256(sharedSecret))
        } catch (e: Throwable) {
            throw TokenException.SigningException
        }
    }

    /**
     * Singleton objects with no message or cause, so callers can tell failures apart only by type.
     */
    internal sealed class TokenException : Throwable() {
        object SecretDecodeException : TokenException()
        object MalformedSecretException : TokenException()
        object SigningException : TokenException()
    }
}
