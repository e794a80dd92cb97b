package com.minonia.mct.sdk.engines;

/**
 * Told the running percentage (0 to 99) of an extraction after each step of ExtractionEngine.
 */
public interface ExtractionEngine$PercentageCallback {
    void onPercentage(int percent);
}
