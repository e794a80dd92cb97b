package com.minonia.android.instrumentation;

/**
 * Marker for the configuration handed to {@link IImplementation#start}; each provider accepts its
 * own configuration class.
 */
public interface IConfiguration {
}
