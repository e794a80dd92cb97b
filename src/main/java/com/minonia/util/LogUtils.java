package com.minonia.util;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Helpers for building log text.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Formats a message in the style of {@link String#format(String, Object...)}, with a fixed
     * (root) locale so numbers in log lines do not change with the device language. A format that
     * does not fit its arguments gives the format followed by the arguments instead of throwing.
     */
    public static String format(String format, Object... args) {
        if (format == null) {
            return String.valueOf(new ObjectArray(args));
        }
        try {
            return String.format(Locale.ROOT, format, args);
        } catch (IllegalFormatException e) {
            return format + " " + new ObjectArray(args);
        }
    }
}
