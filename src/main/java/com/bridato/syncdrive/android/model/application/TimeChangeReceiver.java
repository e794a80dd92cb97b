package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the clock (TIME_SET) and time zone (TIMEZONE_CHANGED) broadcasts for the application
 * and reports them to the registered TimeChange.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            TimeChange timeChange = TimeChange.getCurrent();
            if (timeChange != null) {
                timeChange.onTimeChanged(action);
            }
        }
    }
}
