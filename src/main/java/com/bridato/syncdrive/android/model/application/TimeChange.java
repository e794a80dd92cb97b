package com.bridato.syncdrive.android.model.application;

import android.content.Intent;

import com.minonia.util.Log;

import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reacts to the device's clock and time zone changes, which TimeChangeReceiver reports. After a
 * time zone change the process's default time zone is read again, so the dates the app formats
 * and parses from then on use the new zone. register() makes this instance the one the receiver
 * reports to.
 */
@Singleton
public class TimeChange {

    private static volatile TimeChange current;

    private final Log log;

    @Inject
    public TimeChange(Log log) {
        this.log = log;
    }

    public final void register() {
        current = this;
    }

    /**
     * The registered instance, or null before register().
     */
    static TimeChange getCurrent() {
        return current;
    }

    final void onTimeChanged(String action) {
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // null makes the runtime read the zone of the device again
            TimeZone.setDefault(null);
        }
        log.d("TimeChange", "time changed: ", action, ", zone ", TimeZone.getDefault().getID());
    }
}
