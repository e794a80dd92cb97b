package com.minonia.mct.sdk.trial;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * The transfer's trial period: it starts on the first use of the transfer on this device (the
 * date is kept in the app's preferences) and lasts a given number of days.
 */
public class TrialPeriod {

    private static final String PREFERENCES = "mct_trial_period";
    private static final String KEY_START = "trial_start";

    private final SharedPreferences preferences;

    /**
     * @param restart when true the trial starts again from now
     */
    public TrialPeriod(Context context, boolean restart) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (restart || !preferences.contains(KEY_START)) {
            preferences.edit().putLong(KEY_START, System.currentTimeMillis()).apply();
        }
    }

    /**
     * The time the trial started, in milliseconds.
     */
    public final long getStartTime() {
        return preferences.getLong(KEY_START, System.currentTimeMillis());
    }

    /**
     * True once more than the given number of days have passed since the trial started.
     */
    public final boolean isExpired(int days) {
        return System.currentTimeMillis() - getStartTime() > TimeUnit.DAYS.toMillis(days);
    }

    /**
     * Whole days left of a trial of the given length, 0 once expired.
     */
    public final int getRemainingDays(int days) {
        long left = getStartTime() + TimeUnit.DAYS.toMillis(days) - System.currentTimeMillis();
        return left > 0 ? (int) TimeUnit.MILLISECONDS.toDays(left + TimeUnit.DAYS.toMillis(1) - 1) : 0;
    }
}
