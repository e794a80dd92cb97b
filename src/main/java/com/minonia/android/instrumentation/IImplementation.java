package com.minonia.android.instrumentation;

import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.util.Log;

/**
 * An analytics provider: started once with its configuration, then handed events.
 */
public interface IImplementation {

    /**
     * Starts the provider.
     *
     * @param configuration the provider's own configuration type
     * @param log log to use
     */
    void start(IConfiguration configuration, Log log);

    /**
     * Records or queues an event.
     *
     * @return true if the event was taken
     */
    boolean addEvent(IEvent event);
}
