package com.minonia.cloudsdk.impl.configuration;

/**
 * Coarse bucket of the platform's API level: Android 2.0 (level 5) and later, Android 1.5 and 1.6
 * (levels 3 and 4), or older and not supported.
 */
public enum AndroidVersion {
    AFTER_2_0_VERSION,
    AFTER_1_5_VERSION,
    NOT_SUPPORTED
}
