package com.minonia.configs.carrier;

/**
 * How a carrier lets new users register: inside the app (NATIVE), on the carrier's web page (WEB),
 * or not at all (NONE).
 */
public enum CarrierDetails$SelfReg {
    NATIVE,
    WEB,
    NONE;

    /** Reads the value of a carrier's selfRegistration entry; anything unknown or absent is NONE. */
    public static CarrierDetails$SelfReg fromValue(String value) {
        if (value != null) {
            for (CarrierDetails$SelfReg selfReg : values()) {
                if (selfReg.name().equalsIgnoreCase(value.trim())) {
                    return selfReg;
                }
            }
        }
        return NONE;
    }
}
