// Stand-in for the UserExperior recording library (not served by any package registry): only the
// members the MisaRix SDK calls, keeping real state in memory. Not the real library.
package com.userexperior.logging;

import com.userexperior.networkmodels.logging.LogLevel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** Prints each line to System.out and keeps the last {@link #MAX_LINES} lines in memory. */
public final class LoggerManager {
    public static final int MAX_LINES = 200;
    private static final LoggerManager INSTANCE = new LoggerManager();
    private final ArrayDeque<String> lines = new ArrayDeque<>();

    private LoggerManager() {}

    public static LoggerManager getInstance() { return INSTANCE; }

    public synchronized void log(LogLevel level, String tag, String message) {
        String line = level + "/" + tag + ": " + message;
        System.out.println(line);
        if (lines.size() == MAX_LINES) lines.removeFirst();
        lines.addLast(line);
    }

    public void d(String tag, String message) { log(LogLevel.DEBUG, tag, message); }

    /** Kept lines, oldest first, each as "LEVEL/tag: message". */
    public synchronized List<String> getLines() { return new ArrayList<>(lines); }

    public synchronized void clear() { lines.clear(); }
}
