/*
 * Writes messages to the Android system log and drops those below a threshold read from
 * Configuration on every call. Each level method passes its Android priority to one helper, which
 * adds the stack trace of any throwable before printing.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.Log;

class AndroidLog implements Log {

    private Configuration configuration;

    protected AndroidLog(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final int verbose(String tag, String msg) {
        return logMessage(android.util.Log.VERBOSE, tag, msg, null);
    }

    @Override
    public final int debug(String tag, String msg) {
        return logMessage(android.util.Log.DEBUG, tag, msg, null);
    }

    @Override
    public final int info(String tag, String msg) {
        return logMessage(android.util.Log.INFO, tag, msg, null);
    }

    @Override
    public final int warn(String tag, String msg) {
        return logMessage(android.util.Log.WARN, tag, msg, null);
    }

    @Override
    public final int error(String tag, String msg) {
        return logMessage(android.util.Log.ERROR, tag, msg, null);
    }

    @Override
    public final int error(String tag, String msg, Throwable tr) {
        return logMessage(android.util.Log.ERROR, tag, msg, tr);
    }

    /**
     * Returns the value from Log.println, or 0 when the message is dropped.
     */
    private int logMessage(int level, String tag, String msg, Throwable tr) {
        if (isLoggable(level)) {
            if (tr != null) {
                msg += '\n' + android.util.Log.getStackTraceString(tr);
            }
            return android.util.Log.println(level, tag, msg);
        }
        return 0;
    }

    @Override
    public final boolean isLoggable(int level) {
        // logLevel holds an Android priority number and is read again for each message, so a
        // change applies to the next one. When it is missing the threshold is INFO, which drops
        // verbose and debug messages; "3", the DEBUG value, lets debug through but not verbose. A
        // non-numeric value throws NumberFormatException.
        String logLevelStr = configuration.getValue("logLevel");
        int logLevel = (logLevelStr != null) ? Integer.parseInt(logLevelStr) : android.util.Log.INFO;
        return level >= logLevel;
    }
}
