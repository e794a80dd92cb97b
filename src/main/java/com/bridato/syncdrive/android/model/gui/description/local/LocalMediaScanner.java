/*
 * Scans run under the instance lock, so the observer thread and callers of scan or getMediaCounts
 * each wait for a running scan. The counts map has its own lock and can be read while a scan runs.
 * The latest map is touched only inside scan. Listeners are copied under their own lock before any
 * callback, and callbacks run on whichever thread runs the scan.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Scans the device's pictures, videos and music. Each scan counts every type and loads its newest
 * items, then tells the listeners: the count when it changed, each item added or removed since the
 * previous scan, and the new list. startScan also rescans whenever the media store changes, until
 * stopScan.
 */
@Singleton
public class LocalMediaScanner {

    /**
     * Also used as the name of the observer's handler thread.
     */
    static final String TAG = "LocalMediaScanner";

    /**
     * Newest items kept per type.
     */
    static final int LATEST_ITEMS = 20;

    public enum MediaModifiedState {
        ADDED,
        REMOVED
    }

    /**
     * Callbacks run while the scanner's instance lock is held, on the observer thread after
     * startScan or on the thread that called scan or getMediaCounts.
     */
    public interface OnLocalMediaListener {

        /**
         * oldCount is 0 on the first scan of a type, when no count was stored yet.
         */
        void onMediaCount(LatestMediaLoader.MediaType mediaType, int count, int oldCount);

        /**
         * Sent only from the second scan on. Items that drop out of the newest LATEST_ITEMS window
         * are also reported as REMOVED: with 20 items kept, one new file gives one ADDED event and
         * one REMOVED event.
         */
        void onMediaModified(LatestMediaLoader.MediaType mediaType, DescriptionItem item, MediaModifiedState state);

        void onMediaLoaded(LatestMediaLoader.MediaType mediaType, List<DescriptionItem> items);
    }

    final Context context;

    final Log log;

    final LatestMediaLoader loader;

    /**
     * scan copies this list before calling out, so a listener may add or remove listeners during a
     * callback.
     */
    final List<OnLocalMediaListener> listeners = new ArrayList<OnLocalMediaListener>();

    final Map<LatestMediaLoader.MediaType, Integer> counts = new HashMap<LatestMediaLoader.MediaType, Integer>();

    final Map<LatestMediaLoader.MediaType, List<DescriptionItem>> latest = new HashMap<LatestMediaLoader.MediaType, List<DescriptionItem>>();

    /**
     * observerThread and observer are both non-null from startScan until stopScan.
     */
    private HandlerThread observerThread;

    private ContentObserver observer;

    @Inject
    public LocalMediaScanner(Context context, Log log, LocalDescriptionFactory descriptionFactory) {
        this.context = context;
        this.log = log;
        this.loader = new LatestMediaLoader(context, descriptionFactory);
    }

    public final void addListener(OnLocalMediaListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final void removeListener(OnLocalMediaListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Counts of the last scan: index 0 holds the number of items of the type on the device.
     * Scans first when the type has not been scanned yet.
     */
    public final int[] getMediaCounts(LatestMediaLoader.MediaType type) {
        Integer count;
        synchronized (counts) {
            count = counts.get(type);
        }
        // On a miss, this scans on the calling thread, which waits for any running scan and for
        // every listener callback.
        if (count == null) {
            scan();
            synchronized (counts) {
                count = counts.get(type);
            }
        }
        return new int[] { count == null ? 0 : count.intValue() };
    }

    /**
     * Scans every type on the calling thread and tells the listeners.
     */
    public final synchronized void scan() {
        for (LatestMediaLoader.MediaType type : LatestMediaLoader.MediaType.values()) {
            // count and load each open their own cursor, so the count can disagree with the loaded
            // items if the store changes in between.
            int count = loader.count(type);
            Integer old;
            synchronized (counts) {
                // put returns the previous count, which is null on the first scan of the type.
                old = counts.put(type, count);
            }
            List<DescriptionItem> items = loader.load(type, LATEST_ITEMS);
            List<DescriptionItem> previous = latest.put(type, items);
            List<OnLocalMediaListener> targets;
            synchronized (listeners) {
                targets = new ArrayList<OnLocalMediaListener>(listeners);
            }
            for (OnLocalMediaListener listener : targets) {
                // For example, old 5 and count 5 send no onMediaCount; old null and count 3 send
                // onMediaCount(type, 3, 0).
                if (old == null || old.intValue() != count) {
                    listener.onMediaCount(type, count, old == null ? 0 : old.intValue());
                }
                // On a type's first scan previous is null, so listeners get only the loaded list
                // and no ADDED events.
                if (previous != null) {
                    for (DescriptionItem item : items) {
                        if (indexOfPath(previous, item) < 0) {
                            listener.onMediaModified(type, item, MediaModifiedState.ADDED);
                        }
                    }
                    for (DescriptionItem item : previous) {
                        if (indexOfPath(items, item) < 0) {
                            listener.onMediaModified(type, item, MediaModifiedState.REMOVED);
                        }
                    }
                }
                // Sent on every scan, even when nothing changed.
                listener.onMediaLoaded(type, items);
            }
        }
    }

    /**
     * Scans now and again on every change of the device's media, on a thread of its own.
     */
    public final synchronized void startScan() {
        if (observer == null) {
            // Both the observer's callbacks and the first scan run on this thread, off the
            // caller's thread.
            observerThread = new HandlerThread(TAG);
            observerThread.start();
            final Handler handler = new Handler(observerThread.getLooper());
            observer = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    scan();
                }
            };
            // With notifyForDescendants set to true, a change to any row under these tables
            // triggers onChange, and each change rescans all three types.
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
            context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);
            // The first scan is posted instead of run here, so startScan returns at once.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scan();
                }
            });
        }
    }

    public final synchronized void stopScan() {
        if (observer != null) {
            // Unregistering first stops new onChange calls. quit then drops queued messages, so a
            // pending scan may never run, while a scan already running finishes.
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
            observerThread.quit();
            observerThread = null;
        }
    }

    /**
     * Items are matched by local file path, not by id. scan calls this in both directions, so one
     * diff costs at most 20 × 20 comparisons.
     */
    private static int indexOfPath(List<DescriptionItem> items, DescriptionItem item) {
        for (int i = 0; i < items.size(); i++) {
            String path = items.get(i).getLocalFilePath();
            if (path != null && path.equals(item.getLocalFilePath())) {
                return i;
            }
        }
        return -1;
    }
}
