/*
 * Defines pause reasons as single-bit flags, so several can be held at once in one int. They are
 * combined with | and cleared with &~, and NONE means no reason. The two masks group several
 * reason bits so they can be tested against a combined value.
 */
package com.minonia.cloudsdk.utils.transport;

public class Pauseable$PauseReason {

    public static final int NONE = 0;
    public static final int DISCONNECTED = 1;
    public static final int NETWORK_CHANGE = 1 << 1;
    public static final int SIGN_IN = 1 << 2;
    public static final int DUPLICATE_FILE = 1 << 3;
    public static final int CALL = 1 << 4;
    public static final int USER = 1 << 5;
    public static final int FOCUS = 1 << 6;
    public static final int ROAMING = 1 << 7;

    public static final int BATTERY = 1 << 8;
    public static final int MOBILE_UPLOAD_LIMIT = 1 << 9;
    public static final int SERVICE_UNAVAILABLE = 1 << 10;
    public static final int CONNECTION_NOT_ALLOWED = 1 << 11;

    public static final int USER_OVERRIDABLE_SILENT_MASK = BATTERY;
    public static final int USER_OVERRIDABLE_MASK = CONNECTION_NOT_ALLOWED
            | MOBILE_UPLOAD_LIMIT | BATTERY | ROAMING | SIGN_IN;
}
