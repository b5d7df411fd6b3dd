/*
 * Holds a Ktor attribute key named ValidateMark whose Unit value carries no data.
 */
package app.validation;

import io.ktor.util.AttributeKey;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class ValidationKeys {
    @NotNull
    public static final AttributeKey<Unit> VALIDATE_MARK_KEY = new AttributeKey<>("ValidateMark");
}
