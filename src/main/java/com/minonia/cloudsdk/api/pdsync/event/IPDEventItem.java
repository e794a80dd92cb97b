package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.IPDItem;

/**
 * A calendar event.
 *
 * @param <K> the key type of the event
 */
public interface IPDEventItem<K extends IPDEventKey> extends IPDItem<K> {
}
