package com.minonia.util;

/**
 * Application log. Each call takes a tag and any number of message parts, which are joined into one
 * line; a Throwable given as the last part is logged with its stack trace.
 */
public interface Log {

    /** Logs a debug line. */
    void d(String tag, Object... args);

    /** Logs a debug line that is kept even where debug output is filtered out. */
    void dForce(String tag, Object... args);

    /** Logs an info line. */
    void i(String tag, Object... args);

    /** Logs a warning. */
    void w(String tag, Object... args);

    /** Logs an error. */
    void e(String tag, Object... args);
}
