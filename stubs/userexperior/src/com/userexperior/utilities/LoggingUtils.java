// Stand-in for the UserExperior recording library (not served by any package registry): only the
// members the MisaRix SDK calls, keeping real state in memory. Not the real library.
package com.userexperior.utilities;

public final class LoggingUtils {
    private static final LoggingUtils INSTANCE = new LoggingUtils();

    private LoggingUtils() {}

    public static LoggingUtils getInstance() { return INSTANCE; }

    /** Prefixes the message with its source, e.g. "[PlugWidget] plugEvent: ...". */
    public String createMessage(String source, String message) { return "[" + source + "] " + message; }
}
