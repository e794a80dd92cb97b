/*
 * Tracks two flags, whether a call is active and whether the device is roaming, and reports
 * changes to listeners. register() reads both from TelephonyManager, then subscribes to
 * phone-state and service-state broadcasts. Roaming passes through isRoamingAllowed, which yields
 * false unless the pause-reasons flag of UploadQueueState is on. onReceive re-reads the relevant
 * value and sends CALL or ROAMING only when it changes. notifyListener maps each command to the
 * matching pair of callbacks, and onListenerAdded replays both stored flags to a new listener.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class to monitor the telephony state of the device
 */
@Singleton
public class TelephonyState extends AbstractStateReceiver {

    private final Context context;
    private final TelephonyManager telephonyManager;
    private boolean callActive;
    private boolean roaming;
    private final UploadQueueState uploadQueueState;

    @Inject
    public TelephonyState(final Context context, Log log, final TelephonyManager telephonyManager,
            final UploadQueueState uploadQueueState) {
        super(log);
        this.context = context;
        this.telephonyManager = telephonyManager;
        this.uploadQueueState = uploadQueueState;
    }

    public final void register() {
        if(telephonyManager != null) {
            // Ringing and off-hook both count as an active call.
            callActive = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        }
        if(telephonyManager != null) {
            roaming = isRoamingAllowed(telephonyManager.isNetworkRoaming());
        }
        IntentFilter telephonyStateChangedFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Service-state broadcasts drive roaming updates, and phone-state broadcasts drive call
        // updates.
        telephonyStateChangedFilter.addAction("android.intent.action.SERVICE_STATE");
        context.registerReceiver(this, telephonyStateChangedFilter);
    }

    /**
     * Returns the given roaming state only while the pause-reasons flag is on. Otherwise it
     * returns false, so roaming is never reported.
     */
    private boolean isRoamingAllowed(boolean currentRoamingState) {
        boolean isRoaming = false;
        if(uploadQueueState.isSyncDriveSpecificPauseReasonsEnabled()) {
        	isRoaming = currentRoamingState;
        }
        return isRoaming;
    }
    
    public final void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        String action = intent.getAction();
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // Reads the call state from the manager, not from the intent, and notifies only on a
            // change. For example, idle to ringing notifies, but ringing to off-hook does not,
            // because both count as active.
            boolean activeCall = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            if (activeCall != callActive) {
                callActive = activeCall;
                notifyListeners(TelephonyState$Command.CALL, callActive);
            }
        } else if ("android.intent.action.SERVICE_STATE".equals(action)) {
            // Uses the same filter as register(). If the flag is turned off, a roaming device
            // reports not roaming on its next service-state broadcast.
            boolean rc = isRoamingAllowed(telephonyManager.isNetworkRoaming());
            boolean changed = rc != roaming;
            if (changed) {
                roaming = rc;
                notifyListeners(TelephonyState$Command.ROAMING, roaming);
            }
        }
    }

    @Override
    protected final void onListenerAdded(AbstractStateReceiver$StateListener listener) {
        // A new listener gets both current states, roaming first and then the call state.
        if (roaming) {
            ((TelephonyState$Listener) listener).onRoaming();
        } else {
            ((TelephonyState$Listener) listener).onNotRoaming();
        }
        if (callActive) {
            ((TelephonyState$Listener) listener).onCallActive();
        } else {
            ((TelephonyState$Listener) listener).onCallIdle();
        }
    }

    public final boolean isRoaming() {
        return roaming;
    }

    public final boolean isCallActive() {
        return callActive;
    }

    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener_, Object command, Object value) {
        // A null value is dropped, and a command other than CALL or ROAMING is ignored.
        if (value != null) {
            TelephonyState$Listener listener = (TelephonyState$Listener) listener_;
            boolean state = ((Boolean) value).booleanValue();
            switch((TelephonyState$Command)command){
                case CALL:
                    if (state) {
                        listener.onCallActive();
                    } else {
                        listener.onCallIdle();
                    }
                    break;
                case ROAMING:
                    if (state) {
                        listener.onRoaming();
                    } else {
                        listener.onNotRoaming();
                    }
                    break;
            }
        }
    }
}
