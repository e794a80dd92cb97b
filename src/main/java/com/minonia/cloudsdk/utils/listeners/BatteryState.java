/*
 * Keeps a flag saying whether the battery is charged enough, or plugged in, and reports it to
 * listeners as onBatteryOk or onBatteryLow. listen registers this receiver for battery broadcasts
 * only when the upload queue's sync-drive-specific pause reasons are enabled; otherwise it just
 * marks the battery OK. onReceive turns each battery broadcast into a verdict against the
 * configured minimum level and dispatches it through callListeners, which the base class posts to
 * the main thread. The same mBatteryOk flag feeds isOk and the first callback a new listener gets.
 */
package com.minonia.cloudsdk.utils.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.util.Log;

public class BatteryState extends AbstractStateReceiver {

    public static enum Command {
        BATTERY
    }

    private static final String LOG_TAG = "cloud.util.listeners.BatteryState";

    public interface Listener extends StateListener {
        void onBatteryLow();

        void onBatteryOk();
    }

    private final ApiConfigManager mApiConfigManager;
    private final UploadQueueState mUploadQueueState;

    private final Context mContext;

    private int mLevel, mPlugged, mScale;

    private float mMinBatteryLevel;

    private boolean mBatteryOk = false;

    /**
     * Creates an instance of this component.
     * 
     * @param context
     *            The application context component
     * @param log
     *            injected logger
     * @param apiConfigManager
     *            contains available device configuration
     */
    public BatteryState(Context context, Log log, ApiConfigManager apiConfigManager, UploadQueueState uploadQueueState) {
        super(log);
        mContext = context;
        mApiConfigManager = apiConfigManager;
        mUploadQueueState = uploadQueueState;

        IntentFilter filter = new IntentFilter("com.minonia.cloudsdk.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED");

        // This receiver stays registered for the life of the object. On a minimum-level config
        // change it re-registers the battery receiver, so the new minimum is applied on the next
        // battery broadcast.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("com.minonia.cloudsdk.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED"
                        .equals(action)) {
                    forget();
                    listen();
                }
            }
        }, filter);
    }

    @Override
    public void listen() {
        if (mUploadQueueState.isSyncDriveSpecificPauseReasonsEnabled()) {
            // Report low until the first battery broadcast arrives. ACTION_BATTERY_CHANGED is
            // sticky, so registering delivers the last battery intent right away.
            mBatteryOk = false;
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(this, filter);
        } else {
            mBatteryOk = true;
        }
    }

    @Override
    public void forget() {
        // Uses the same flag test as listen. An unregister of a receiver that was never registered
        // throws IllegalArgumentException, which is swallowed.
        if (mUploadQueueState.isSyncDriveSpecificPauseReasonsEnabled()) {
            try {
                mContext.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // the receiver was not registered, ignore and continue
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mUploadQueueState.isSyncDriveSpecificPauseReasonsEnabled()) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                mScale = scale;
                mLevel = level;
                mPlugged = status;
                // The extras default to 0, so a missing scale gives 0 and the intent is skipped,
                // which avoids dividing by zero.
                if (mScale > 0) {
                    mMinBatteryLevel = (mApiConfigManager).getMinBatteryLevel();
                    // Plugged in means OK at any level. Example: level 15, scale 100, minimum 0.2
                    // gives 0.15 < 0.2, so the battery is low if unplugged and OK if plugged.
                    boolean batteryOk = (status > 0)
                            || (scale > 0
                                    && (((float) level / scale) >= mMinBatteryLevel));
                    mBatteryOk = batteryOk;
                    // Listeners are notified on every battery broadcast, even when the verdict is
                    // unchanged.
                    callListeners(Command.BATTERY, batteryOk);
                }
            }
        }
    }

    @Override
    protected void callNewListenerWithInitialValue(StateListener nl) {
        // Gives a newly added listener the current state right away, so it does not wait for the
        // next broadcast.
        if (mBatteryOk) {
            ((Listener) nl).onBatteryOk();
        } else {
            ((Listener) nl).onBatteryLow();
        }

    }

    public boolean isOk() {
        return mBatteryOk;
    }

    @Override
    protected void callListener(StateListener nl, Object command,
            Object params) {
        // params is the Boolean built in onReceive. A null value produces no callback.
        if (params != null) {
            boolean value = (Boolean) params;
            switch ((Command) command) {
            case BATTERY:
                if (value) {
                    ((Listener) nl).onBatteryOk();
                } else {
                    ((Listener) nl).onBatteryLow();
                }
                break;
            default:
                break;
            }
        }
    }

}
