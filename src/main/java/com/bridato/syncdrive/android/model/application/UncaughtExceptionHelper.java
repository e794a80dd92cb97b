package com.bridato.syncdrive.android.model.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Records the stack trace of the last crash in the app's preferences, so that the next start can
 * report it (content transfer data collection). initialize installs a handler in front of the
 * current default one, which still runs after the trace is stored.
 */
@Singleton
public class UncaughtExceptionHelper {

    private static final String PREFERENCES = "uncaught_exception";
    private static final String KEY_LAST_CRASH_TRACE = "last_crash_trace";

    private final Context context;

    @Inject
    public UncaughtExceptionHelper(Context context) {
        this.context = context;
    }

    public final void initialize() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                preferences().edit().putString(KEY_LAST_CRASH_TRACE, trace.toString()).commit();
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * The stack trace of the last crash, or null when none is recorded.
     */
    public final String getLastCrashTrace() {
        return preferences().getString(KEY_LAST_CRASH_TRACE, null);
    }

    /**
     * The user cancelled the transfer whose data collection carried the trace: it is forgotten.
     */
    public final void handleCancel() {
        preferences().edit().remove(KEY_LAST_CRASH_TRACE).commit();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
