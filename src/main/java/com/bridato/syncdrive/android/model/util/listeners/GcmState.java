package com.bridato.syncdrive.android.model.util.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The push (GCM) state of the app: the registration id the app got from the push service, kept
 * across starts, and, once registered, the pushed intents (com.google.android.c2dm.intent.RECEIVE)
 * that reach the app, passed on to its listeners.
 */
@Singleton
public class GcmState extends AbstractStateReceiver {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String PREFERENCES = "gcm_state";

    private static final String KEY_GCM_ID = "gcm_id";

    private final Context context;

    private boolean registered;

    @Inject
    public GcmState(Context context, Log log) {
        super(log);
        this.context = context;
    }

    /**
     * Starts passing pushed intents on to the listeners. Pair with unregister.
     */
    public final synchronized void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
            filter.addCategory(context.getPackageName());
            // Pushes come from outside the app, so the receiver is exported.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(this, filter, "com.google.android.c2dm.permission.SEND", null, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this, filter, "com.google.android.c2dm.permission.SEND", null);
            }
            registered = true;
        }
    }

    public final synchronized void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /**
     * The registration id got from the push service, or null when the app is not registered.
     */
    public final String getGcmId() {
        return preferences().getString(KEY_GCM_ID, null);
    }

    public final void setGcmId(String gcmId) {
        preferences().edit().putString(KEY_GCM_ID, gcmId).commit();
    }

    /**
     * Forgets the registration id, so the next registration asks the push service again.
     */
    public final void reset() {
        preferences().edit().clear().commit();
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            notifyListeners(ACTION_RECEIVE, intent);
        }
    }

    /**
     * Pushes are events, not a state, so a new listener gets nothing until the next push.
     */
    @Override
    protected final void onListenerAdded(AbstractStateReceiver$StateListener listener) {
    }

    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener, Object command, Object value) {
        ((GcmState$Listener) listener).onGcmIntent((Intent) value);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
