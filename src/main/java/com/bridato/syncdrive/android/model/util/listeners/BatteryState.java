/*
 * Decides whether the battery allows work: it does if the device is plugged in, or if its charge
 * fraction is at or above a configured minimum. The constructor registers a receiver that reloads
 * the minimum from ApiConfigManager when a config-change broadcast arrives. register() and
 * unregister() subscribe to battery broadcasts only while the pause-reasons flag of
 * UploadQueueState is on. onReceive recomputes batteryOk and sends a BATTERY command with it.
 * notifyListener turns that command into onBatteryOk or onBatteryLow. onListenerAdded gives each
 * new listener the stored state at once.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class to monitor the battery state of the device
 */
@Singleton
public class BatteryState extends AbstractStateReceiver {

    private final Context context;
    /**
     * Last computed state. It stays false until a battery broadcast with a positive scale arrives,
     * so a listener added before then is told the battery is low. register() sets it to true when
     * the pause-reasons flag is off.
     */
    private boolean batteryOk = false;
    private int scale;
    private int level;
    private int plugged;
    /**
     * Compared with level/scale, which is a fraction from 0 to 1, so the threshold only works on
     * that scale. It is reloaded from ApiConfigManager on each battery update and on the
     * config-change broadcast.
     */
    private float minBatteryLevel;
    private final ApiConfigManager apiConfigManager;
    private final UploadQueueState uploadQueueState;

    /**
     * Constructor
     *
     * @param context The Android context
     */
    @Inject
    public BatteryState(Context context, Log log, ApiConfigManager apiConfigManager, final UploadQueueState uploadQueueState) {
        super(log);
        this.context = context;
        this.apiConfigManager = apiConfigManager;
        this.uploadQueueState = uploadQueueState;
        IntentFilter minBatteryLevelChangeFilter =
                new IntentFilter("com.bridato.syncdrive.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED");
        // This receiver is registered for the object's whole life, apart from register() and
        // unregister(). It skips the update while the pause-reasons flag is off.
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(uploadQueueState.isSyncDriveSpecificPauseReasonsEnabled()) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if ("com.bridato.syncdrive.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED".equals(action)) {
                        minBatteryLevel = apiConfigManager.getMinBatteryLevel();
                    }
                }
            }
        }, minBatteryLevelChangeFilter);
    }

    /**
     * To be called when battery monitoring is enabled
     */
    public final void register() {
        // With the flag off, no receiver is registered and the battery is simply reported OK. With
        // it on, batteryOk is reset to low until the first broadcast arrives. The battery
        // broadcast is sticky, so Android delivers the latest one soon after registering.
        if(uploadQueueState.isSyncDriveSpecificPauseReasonsEnabled()) {
            batteryOk = false;
            IntentFilter batteryChangedFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(this, batteryChangedFilter);
        } else {
            batteryOk = true;
        }
    }

    /**
     * To be called when battery monitoring is disabled
     */
    public final void unregister() {
        // Guarded by the same flag as register(), which registers the receiver only when the flag
        // is on.
        if(uploadQueueState.isSyncDriveSpecificPauseReasonsEnabled()) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // We do not care if this is called if the receiver
                // was already unregistered.
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(uploadQueueState.isSyncDriveSpecificPauseReasonsEnabled()) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing extra defaults to 0. A scale of 0 makes the step below skip the
                // update.
                int currentScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int currentPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                if (currentScale != scale || currentLevel != level || plugged != currentPlugged) {
                }
                scale = currentScale;
                level = currentLevel;
                plugged = currentPlugged;
                // Guards the division below. With no usable scale, batteryOk keeps its old value
                // and no listener is notified.
                if (scale > 0) {
                    minBatteryLevel = apiConfigManager.getMinBatteryLevel();
                    boolean ok = false;
                    // Any plug source counts as OK, whatever the level.
                    if (currentPlugged > 0) {
                        ok = true;
                    } else {
                        // Example: level 15 and scale 100 give 0.15. With a minimum of 0.2 the
                        // battery is low; with a minimum of 0.15 it is OK, because the test is
                        // inclusive.
                        float percentage = ((float) currentLevel) / ((float) scale);
                        if (percentage >= minBatteryLevel) {
                            ok = true;
                        }
                    }
                    batteryOk = ok;
                    // Sent on every valid broadcast, even when the state has not changed.
                    notifyListeners(BatteryState$Command.BATTERY, ok);
                }
            }
        }
    }

    /**
     * Handles the registration of new listeners.
     *
     * @param listener The listener
     */
    @Override
    protected final void onListenerAdded(AbstractStateReceiver$StateListener listener) {
        // Gives a new listener the current state at once, so it need not wait for the next
        // broadcast.
        if (batteryOk) {
            ((BatteryState$Listener) listener).onBatteryOk();
        } else {
            ((BatteryState$Listener) listener).onBatteryLow();
        }
    }


    public final boolean isBatteryOk() {
        return batteryOk;
    }

    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener_, Object command, Object value) {
        // A null value is dropped. A non-null value must be a Boolean, or the cast fails.
        if (value != null) {
            BatteryState$Listener listener = (BatteryState$Listener) listener_;
            boolean state = ((Boolean) value).booleanValue();
            switch ((BatteryState$Command) command) {
                case BATTERY:
                    if (state) {
                        listener.onBatteryOk();
                    } else {
                        listener.onBatteryLow();
                    }
                    break;
                default:
                    // Nothing to do
                    break;
            }
        }
    }
}
