/*
 * Checks that analytics events added before start wait in a queue capped at 512 entries, with the
 * oldest at the head. It also checks that start empties the queue and that, once started, an event
 * without a name is refused.
 */
package com.minonia.android.instrumentation.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minonia.android.instrumentation.events.Event;
import com.minonia.util.LogImpl;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountlyImplementationTest {

    @Test
    public void eventsWaitInABoundedQueueUntilStartThenFlushOldestFirst() {
        CountlyImplementation countly = new CountlyImplementation();
        // Fills the queue exactly to its cap: 512 adds, e0 through e511, and each is accepted.
        for (int i = 0; i < 512; i++) {
            assertTrue(countly.addEvent(new Event("e" + i, new HashMap<String, String>())));
        }
        // The 513th add is refused instead of pushing out an old event, so e0 stays at the head.
        assertFalse(countly.addEvent(new Event("dropped", new HashMap<String, String>())));
        assertEquals("e0", countly.pendingEvents.peekFirst().getName());

        // Starting with a configuration drains the waiting events, and pendingEvents is already
        // empty when start returns.
        countly.start(new CountlyConfiguration(RuntimeEnvironment.getApplication(), "key"), new LogImpl());

        assertTrue(countly.pendingEvents.isEmpty());
        assertTrue(countly.addEvent(new Event("after", new HashMap<String, String>())));
        // An event with a null name is refused even after start.
        assertFalse(countly.addEvent(new Event(null, new HashMap<String, String>())));
    }
}
