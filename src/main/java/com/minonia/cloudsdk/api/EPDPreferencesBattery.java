package com.minonia.cloudsdk.api;

/**
 * Battery condition under which the SDK may transfer data (IPDPreferences.getBatteryUsage).
 */
public enum EPDPreferencesBattery {
    BATTERY_USAGE_CHARGING_ONLY,
}
