package com.bridato.syncdrive.android.model.util.listeners;

/**
 * What TelephonyState tells its listeners, each with a Boolean: CALL (a call is active) and
 * ROAMING.
 */
public enum TelephonyState$Command {
    CALL, ROAMING
}
