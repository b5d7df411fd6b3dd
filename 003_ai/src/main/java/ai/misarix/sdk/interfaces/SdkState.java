/*
 * Lists four SDK states and exposes them as a Kotlin EnumEntries list.
 */
package ai.misarix.sdk.interfaces;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SdkState {
    UNINITIALIZED, INITIALIZED, CONFIGURED, ERROR;

    /**
     * Built once when the class loads, so getEntries returns the same list on every call.
     */
    private static final EnumEntries<SdkState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SdkState> getEntries() {
        return $ENTRIES;
    }
}
