package com.bridato.lcc.platform;

/**
 * The LCC library's log; levels are Android's numeric priorities.
 */
public interface Log {

    int verbose(String tag, String msg);

    int debug(String tag, String msg);

    int info(String tag, String msg);

    int warn(String tag, String msg);

    int error(String tag, String msg);

    int error(String tag, String msg, Throwable tr);

    boolean isLoggable(int level);
}
