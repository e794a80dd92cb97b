package com.minonia.android.instrumentation.events;

import java.util.Map;

/**
 * An analytics event: a name and its parameters.
 */
public interface IEvent {

    String getName();

    Map<String, String> getParameters();
}
