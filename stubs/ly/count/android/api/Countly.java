package ly.count.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the old Countly analytics SDK (ly.count.android.api.Countly), which no package
 * registry serves. It has only the members the app calls and sends nothing anywhere: once started
 * (init, then onStart) it keeps the recorded events in memory, the last 1000, and logs each one when
 * logging is enabled.
 */
public class Countly {

    private static final Countly INSTANCE = new Countly();

    private final List<String> events = new ArrayList<String>();
    private String serverUrl;
    private boolean started;
    private boolean loggingEnabled;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String serverUrl, String appKey, String deviceId, String idMode) {
        if (context == null || serverUrl == null || appKey == null) {
            throw new IllegalArgumentException("context, server and app key are needed");
        }
        this.serverUrl = serverUrl;
    }

    /** Starts recording, once init has run. */
    public synchronized void onStart() {
        if (serverUrl == null) {
            throw new IllegalStateException("not initialized");
        }
        started = true;
    }

    public synchronized void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count, double sum) {
        if (!started) {
            throw new IllegalStateException("not started");
        }
        String event = key + " " + new HashMap<String, String>(segmentation != null ? segmentation : new HashMap<String, String>()) + " x" + count + " sum " + sum;
        if (events.size() == 1000) {
            events.remove(0);
        }
        events.add(event);
        if (loggingEnabled) {
            android.util.Log.d("Countly", event + " for " + serverUrl);
        }
    }
}
