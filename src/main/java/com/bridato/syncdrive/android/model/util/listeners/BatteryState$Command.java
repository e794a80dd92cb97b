package com.bridato.syncdrive.android.model.util.listeners;

/**
 * What BatteryState tells its listeners: BATTERY with a Boolean, true when the battery is fine.
 */
public enum BatteryState$Command {
    BATTERY
}
