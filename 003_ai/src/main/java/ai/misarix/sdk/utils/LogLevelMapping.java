/*
 * Builds, once at class load, a table from each LogLevel ordinal to a case number from 1 to 5 for
 * a switch over log levels.
 */
package ai.misarix.sdk.utils;

import com.userexperior.networkmodels.logging.LogLevel;

public abstract class LogLevelMapping {

    /**
     * Maps each {@code LogLevel} ordinal to its case index; levels missing at runtime are skipped.
     */
    public static final int[] $SwitchMap$com$userexperior$networkmodels$logging$LogLevel;

    static {
        // Sized to the runtime number of levels; an ordinal left unset stays 0, which matches no
        // case.
        int[] map = new int[LogLevel.values().length];
        try {
            // For example, if ERROR is absent at runtime, the other four levels still map to 1
            // through 4.
            map[LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[LogLevel.WARN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$userexperior$networkmodels$logging$LogLevel = map;
    }
}
