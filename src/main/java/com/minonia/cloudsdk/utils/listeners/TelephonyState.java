/*
 * Tracks whether a phone call is active and whether the device is roaming, and reports changes as
 * onCall/onHangup and onRoamingStart/onRoamingStop. listen reads the starting state from
 * TelephonyManager, then registers for phone-state and service-state broadcasts. onReceive
 * re-reads the manager and dispatches only values that differ from the cached mCalling and
 * mRoaming. Roaming is forced to false unless the upload queue's sync-drive-specific pause reasons
 * are enabled. Dispatch goes through the base class, which posts to the main thread.
 */
package com.minonia.cloudsdk.utils.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.minonia.cloudsdk.utils.transport.UploadQueueState;
import com.minonia.util.Log;

public class TelephonyState extends AbstractStateReceiver {

	public static final String MOBILE_CONNECTION_STATE_CHANGED_ACTION = "android.intent.action.SERVICE_STATE";
	
    public static enum Command {
        CALL,
        ROAMING
    }
    
    private static final String LOG_TAG = "cloud.util.listeners.TelephonyState";
    
    public interface Listener extends StateListener {
        
        void onCall();

        void onHangup();

        void onRoamingStart();

        void onRoamingStop();

    }
    
    private final TelephonyManager mTelephonyManager;
    private final UploadQueueState mUploadQueueState;

    private final Context mContext;
    
    private boolean mCalling, mRoaming;
    
    /**
     * Creates an instance of this component.
     * 
     * @param context
     *            The application context component
     * @param log
     *            injected logger
     * @param tm
     *            acquires the service for telephony
     */
    public TelephonyState(Context context, Log log, TelephonyManager tm, UploadQueueState uploadQueueState) {
        super(log);
        mContext = context;
        mTelephonyManager = tm;
        mUploadQueueState = uploadQueueState;
    }
    
    @Override
    public void listen() {
        // Any exception leaves mCalling and mRoaming at their previous values, which start as
        // false, and registration still goes ahead.
        try {
            if (mTelephonyManager != null) {
                // Any state other than idle, such as ringing or off-hook, counts as calling.
                mCalling = mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            }
            if (mTelephonyManager != null) {
                mRoaming = maskRoaming(mTelephonyManager.isNetworkRoaming());
            }
        } catch (Exception e) {
            // assume no call states and no roaming and try to continue
        }
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Roaming changes are picked up from this service-state broadcast, not from the
        // phone-state one.
        filter.addAction(MOBILE_CONNECTION_STATE_CHANGED_ACTION);
        mContext.registerReceiver(this, filter);
    }
    
    /**
     * Masks the roaming value, so turning the pause-reasons flag off reports no roaming even while
     * the device is roaming.
     */
    private boolean maskRoaming(boolean isRoaming) {
        /* roaming is only reported when syncDrive specific pause reasons are enabled */
        return mUploadQueueState.isSyncDriveSpecificPauseReasonsEnabled() && isRoaming;
    }
    
    @Override
    public void forget() {
        mContext.unregisterReceiver(this);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            try {
                // The call state is read from the manager, not from the intent extras, and
                // compared with the cached value, so repeated broadcasts with no change stay
                // silent.
                boolean calling = mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
                if (calling != mCalling) {
                    mCalling = calling;
                    callListeners(Command.CALL, calling);
                }
            } catch (Exception e) {
                // do nothing and try to continue
            }
        } else if (MOBILE_CONNECTION_STATE_CHANGED_ACTION.equals(action)) {
            notifyListenersAboutRoamingState(false);
        }
    }

    /**
     * With forcePropagateRoamingState true, listeners get the current masked value even when it
     * equals mRoaming. With false, they are notified only on a change.
     */
    public void notifyListenersAboutRoamingState(boolean forcePropagateRoamingState) {
        try {
            // The mask is applied on every call, so a change of the pause-reasons flag shows up as
            // a roaming change the next time this runs.
            boolean roaming = maskRoaming(mTelephonyManager.isNetworkRoaming());
            boolean changed = (roaming != mRoaming);
            if (forcePropagateRoamingState || changed) {
                mRoaming = roaming;
                callListeners(Command.ROAMING, roaming);
            }
        } catch (Exception e) {
            // do nothing and try to continue
        }
    }

    @Override
    protected void callNewListenerWithInitialValue(StateListener nl) {
        // A new listener gets two callbacks, roaming first and then call state, both taken from
        // the cached fields.
        if (mRoaming) {
            ((Listener) nl).onRoamingStart();
        } else {
            ((Listener) nl).onRoamingStop();
        }

        if (mCalling) {
            ((Listener) nl).onCall();
        } else {
            ((Listener) nl).onHangup();
        }
        
    } 
    
    public boolean isRoaming() {
        return mRoaming;
    }
    
    @Override
    protected void callListener(StateListener nl, Object command,
            Object params) {
        // params is the Boolean passed to callListeners. A null value produces no callback.
        if (params != null) {
            boolean value = (Boolean) params;
            switch ((Command) command) {
            case CALL:
                if (value) {
                    ((Listener) nl).onCall();
                } else {
                    ((Listener) nl).onHangup();
                }
                break;
            case ROAMING:
                if (value) {
                    ((Listener) nl).onRoamingStart();
                } else {
                    ((Listener) nl).onRoamingStop();
                }
                break;
            default:
                break;
            }
        }
        
    }
    
}
