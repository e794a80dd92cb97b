package com.bridato.syncdrive.android.model.homescreen.engine.cog;

/**
 * Callback handed to the count cog's loads. The counts are read back with CountCog.getCounts, so
 * it declares no calls of its own.
 */
public interface CountCog$Callback {
}
