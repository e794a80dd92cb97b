package com.bridato.syncdrive.android.model.util.listeners;

/**
 * Told whether the battery is fine for transfers (charging, or charged above the configured
 * minimum).
 */
public interface BatteryState$Listener extends AbstractStateReceiver$StateListener {
    void onBatteryOk();

    void onBatteryLow();
}
