package com.minonia.syncdrive.android.nab.api;

/**
 * Told when the battery becomes too low for a contacts sync, and when it is fine again.
 */
public interface NabBatteryState {
    void onBatteryLow();

    void onBatteryOk();
}
