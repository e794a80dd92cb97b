/*
 * Sends analytics events to the Countly shared instance once start has initialized it, and holds
 * events that arrive earlier in a bounded first-in, first-out queue. start checks the
 * configuration type and, if not yet started, runs initialize, which sets the started flag and
 * then drains the queue back through addEvent. start and addEvent both lock this instance, and the
 * queue has its own lock for buffering and draining.
 */
package com.minonia.android.instrumentation.countly;

import com.minonia.android.instrumentation.IConfiguration;
import com.minonia.android.instrumentation.IImplementation;
import com.minonia.android.instrumentation.events.IEvent;
import com.minonia.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

import ly.count.android.api.Countly;

public class CountlyImplementation implements IImplementation {

    static final String TAG = CountlyImplementation.class.getSimpleName();

    Log log;
    CountlyConfiguration configuration;
    boolean started;
    Deque<IEvent> pendingEvents = new ArrayDeque<>();
    /**
     * Static, so one switch covers every instance; while it is false, addEvent neither records nor
     * queues anything and returns false.
     */
    private static boolean enabled = true;

    @Override
    public final synchronized void start(IConfiguration configuration, Log log) {
        this.log = log;
        if (configuration instanceof CountlyConfiguration) {
            this.configuration = (CountlyConfiguration) configuration;
            // A repeat call after a successful start only swaps the configuration and log; after a
            // failed initialization it tries again.
            if (!started) {
                initialize();
            }
        } else {
            throw new IllegalArgumentException("only a CountlyConfiguration object can be passed");
        }
    }

    private void initialize() {
        try {
            Countly.sharedInstance().init(this.configuration.getContext(), this.configuration.getServerUrl(),
                    this.configuration.getAppKey(), null, null);
            Countly.sharedInstance().onStart();
            // started must be true before the flush, otherwise each event addEvent takes from the
            // queue would be put straight back at the tail and the loop would never end.
            this.started = true;
            flushPendingEvents();
        } catch (Exception e) {
            // On failure started stays false, so later events keep queueing until a later start
            // succeeds.
            android.util.Log.e(TAG, "Countly initialization failed", e);
        }
    }

    @Override
    public final synchronized boolean addEvent(IEvent event) {
        // events are only recorded or queued while enabled
        boolean added = false;
        if (enabled) {
            if (event != null) {
                if (!this.started) {
                    synchronized (this.pendingEvents) {
                        // The queue holds up to 512 events; after that, events are dropped and
                        // false is returned.
                        if (this.pendingEvents.size() < 512) {
                            // added at the tail and taken from the head, so the flush delivers
                            // the oldest event first.
                            this.pendingEvents.addLast(event);
                            added = true;
                        }
                    }
                } else {
                    // A started instance records with count 1 and sum 0, and drops an event whose
                    // name is null, returning false.
                    if (event.getName() != null) {
                        Countly.sharedInstance().recordEvent(event.getName(), event.getParameters(), 1, 0);
                        added = true;
                    }
                }
            }
        }
        return added;
    }

    private void flushPendingEvents() {
        synchronized (this.pendingEvents) {
            while (!this.pendingEvents.isEmpty()) {
                this.addEvent(this.pendingEvents.pollFirst());
            }
        }
    }

}
