package com.minonia.thumbnails;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Remembers the thumbnails whose download failed, so a thumbnail that keeps failing (missing on
 * the server, unreadable) is not asked for on every redraw. A key may be tried again until it has
 * failed more than the configured number of retries; then it rests for a while before the next
 * try. A success forgets the key; clear() forgets all (on logout).
 */
@Singleton
public class ThumbnailRetryHash {

    /**
     * How long a key that used up its retries rests before it may be tried again.
     */
    static final long REST_MILLIS = 5 * 60 * 1000L;

    private final ThumbnailConfigHelper configHelper;

    private final Map<String, Failures> failures = new HashMap<String, Failures>();

    @Inject
    public ThumbnailRetryHash(ThumbnailConfigHelper configHelper) {
        this.configHelper = configHelper;
    }

    /**
     * @return true when the thumbnail of key may be loaded now
     */
    public synchronized boolean canRetry(String key) {
        Failures entry = failures.get(key);
        if (entry == null || entry.count <= Math.max(0, configHelper.getMaxRetryCount())) {
            return true;
        }
        if (SystemClock.elapsedRealtime() - entry.lastFailure >= REST_MILLIS) {
            // rested: one more round of tries
            failures.remove(key);
            return true;
        }
        return false;
    }

    /**
     * Counts a failed load of key.
     */
    public synchronized void onFailure(String key) {
        Failures entry = failures.get(key);
        if (entry == null) {
            entry = new Failures();
            failures.put(key, entry);
        }
        entry.count++;
        entry.lastFailure = SystemClock.elapsedRealtime();
    }

    /**
     * Forgets the failures of key after it loaded.
     */
    public synchronized void onSuccess(String key) {
        failures.remove(key);
    }

    public synchronized void clear() {
        failures.clear();
    }

    private static final class Failures {
        int count;
        long lastFailure;
    }
}
