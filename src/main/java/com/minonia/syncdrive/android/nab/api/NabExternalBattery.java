package com.minonia.syncdrive.android.nab.api;

/**
 * The battery monitor the contacts sync relies on.
 */
public interface NabExternalBattery {
    void addListener(NabBatteryState listener);

    void removeListener(NabBatteryState listener);

    /**
     * True when the battery allows a sync.
     */
    boolean isOk();
}
