package com.minonia.android.instrumentation;

import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The local analytics provider, used when no analytics server key is configured: events are kept
 * in the process (the 512 most recent) and written to the log once the provider is started; nothing
 * leaves the device.
 */
public class DataCollectorImplementation implements IImplementation {

    static final String TAG = DataCollectorImplementation.class.getSimpleName();

    private static final int MAX_EVENTS = 512;

    private final Deque<IEvent> events = new ArrayDeque<IEvent>();

    private Log log;

    @Override
    public final synchronized void start(IConfiguration configuration, Log log) {
        this.log = log;
        if (log != null) {
            for (IEvent event : events) {
                log.d(TAG, "event ", event.getName(), " ", event.getParameters());
            }
        }
    }

    @Override
    public final synchronized boolean addEvent(IEvent event) {
        if (event == null || event.getName() == null) {
            return false;
        }
        if (events.size() == MAX_EVENTS) {
            events.removeFirst();
        }
        events.addLast(event);
        if (log != null) {
            log.d(TAG, "event ", event.getName(), " ", event.getParameters());
        }
        return true;
    }
}
