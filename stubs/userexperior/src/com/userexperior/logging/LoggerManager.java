// Stand-in for the UserExperior recording library (not served by any package registry): only the
// members the MisaRix SDK calls, keeping real state in memory. Not the real library.
package com.userexperior.logging;

import com.userexperior.networkmodels.logging.LogLevel;

/** Prints each line to System.out. */
public final class LoggerManager {
    private static final LoggerManager INSTANCE = new LoggerManager();

    private LoggerManager() {}

    public static LoggerManager getInstance() { return INSTANCE; }

    public synchronized void log(LogLevel level, String tag, String message) {
        System.out.println(level + "/" + tag + ": " + message);
    }

    public void d(String tag, String message) { log(LogLevel.DEBUG, tag, message); }
}
