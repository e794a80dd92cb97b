package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.IPDKey;

/**
 * Key of a calendar event.
 */
public interface IPDEventKey extends IPDKey {
}
