package com.minonia.android.instrumentation.events;

import java.util.Map;

/**
 * An analytics event with a name and a map of parameters, which is kept as given.
 */
public class Event implements IEvent {

    private final String name;
    private final Map<String, String> parameters;

    public Event(String name, Map<String, String> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return name + " " + parameters;
    }
}
