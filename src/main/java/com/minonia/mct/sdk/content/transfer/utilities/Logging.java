/*
 * Static wrappers that pass a tag and message to android.util.Log at info, debug or error level.
 * The two throwable variants log at error level, one with an empty message and one with the
 * caller's message.
 */
package com.minonia.mct.sdk.content.transfer.utilities;

import android.util.Log;

public class Logging
{
    public static void info(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void error(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void logThrowable(String tag, Throwable throwable)
    {
        Log.e(tag, "", throwable);
    }

    public static void logWithThrowable(String tag, String message, Throwable throwable)
    {
        Log.e(tag, message, throwable);
    }
}
