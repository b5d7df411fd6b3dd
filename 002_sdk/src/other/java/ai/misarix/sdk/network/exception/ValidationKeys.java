/*
 * Holds one shared Ktor attribute key for storing a Boolean flag.
 */
package ai.misarix.sdk.network.exception;

import io.ktor.util.AttributeKey;

public abstract class ValidationKeys {
    public static final AttributeKey<Boolean> VALIDATE_MARK_KEY = new AttributeKey<>("ValidateMark");
}
