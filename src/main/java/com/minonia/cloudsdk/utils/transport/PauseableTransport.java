/*
 * Keeps a transport's pause state as a bitmask of reasons driven by connectivity, telephony,
 * battery and Wi-Fi sign-in events. Each event sets or clears its own bit through pause or resume,
 * and the callback hears every change. On connect, the network type is checked against the
 * inherited white and grey masks, and then roaming is applied. listenServices resets the reasons
 * and registers with the three state sources; forgetServices unregisters. Subclasses supply
 * isActive and the roaming and battery handlers.
 */
package com.minonia.cloudsdk.utils.transport;

import android.net.ConnectivityManager;

import com.minonia.cloudsdk.utils.listeners.BatteryState;
import com.minonia.cloudsdk.utils.listeners.ConnectivityState;
import com.minonia.cloudsdk.utils.listeners.TelephonyState;
import com.minonia.util.Log;

import java.util.concurrent.locks.ReentrantLock;

public abstract class PauseableTransport extends AllowedNetworks implements
		BatteryState.Listener, ConnectivityState.Listener,
		TelephonyState.Listener, Pauseable, SigningInCallback {

	private static final String LOG_TAG = "transport.PauseableTransport";

	protected final Log mLog;

	protected ReentrantLock mSynchronizationLock = new ReentrantLock();

	protected PauseableTransport$Callback mBaseCallback = null;

	/**
	 * Zero means nothing holds the transport paused; each set bit is one Pauseable$PauseReason.
	 */
	protected int mPauseReason = Pauseable$PauseReason.NONE;
	/**
	 * Only the CONNECTION_NOT_ALLOWED bit is read here, and when it is set every network type is
	 * accepted.
	 */
	protected int mOverriddenPauseReasons = Pauseable$PauseReason.NONE;
	private volatile boolean mIsListening = false;

	private final TelephonyState mTelephonyState;
	private final ConnectivityState mConnectivityState;
	private final BatteryState mBatteryState;

	protected PauseableTransport(Log log, ConnectivityState connectivityState,
			TelephonyState telephonyState, BatteryState batteryState) {
		mLog = log;
		mConnectivityState = connectivityState;
		mTelephonyState = telephonyState;
		mBatteryState = batteryState;
	}

	public abstract boolean isActive();

	public synchronized int getPauseReason() {
		return mPauseReason;
	}

	public int getActiveNetworkType() {
		return mConnectivityState.getActiveNetworkType();
	}

	@Override
	public boolean pause(int reason) {
		boolean isMainQueue = false;
		// Acts only when some bit of the reason is not yet set. Returns true only when this call
		// moved the transport from unpaused to paused. For example, with CALL already set,
		// pause(SIGN_IN) returns false.
		if ((mPauseReason & reason) != reason) {
			isMainQueue = (mPauseReason == Pauseable$PauseReason.NONE);
			mPauseReason |= reason;
			if (mBaseCallback != null) {
				mBaseCallback.onPauseReasonChange(mPauseReason,
						(mPauseReason == Pauseable$PauseReason.NONE));
			}
		}

		return isMainQueue;
	}

	@Override
	public boolean resume(int reason) {
		boolean isMainQueue = false;
		// Clears the given bits if any were set, and returns true only when no reason remains.
		// From CALL|SIGN_IN, resume(CALL) returns false, then resume(SIGN_IN) returns true.
		if ((mPauseReason & reason) != 0) {
			mPauseReason &= ~reason;
			isMainQueue = (mPauseReason == Pauseable$PauseReason.NONE);

			if (mBaseCallback != null) {
				mBaseCallback.onPauseReasonChange(mPauseReason,
						(mPauseReason == Pauseable$PauseReason.NONE));
			}
		}

		return isMainQueue;
	}

	protected void listenServices() {
		mIsListening = true;
		mPauseReason = Pauseable$PauseReason.NONE;
		mOverriddenPauseReasons = 0;
		mConnectivityState.addListener(this);
		mTelephonyState.addListener(this);
		mBatteryState.addListener(this);
	}

	protected void forgetServices() {
		mIsListening = false;

		mConnectivityState.removeListener(this);
		mTelephonyState.removeListener(this);
		mBatteryState.removeListener(this);
	}

	@Override
	public void onWifiSignInStarted() {
		pause(Pauseable$PauseReason.SIGN_IN);
	}

	@Override
	public void onWifiSignInSucceeded() {
		resume(Pauseable$PauseReason.SIGN_IN);
	}

	@Override
	public void onWifiSignInCanceled() {

	}

	@Override
	public void onCall() {
		pause(Pauseable$PauseReason.CALL);
	}

	@Override
	public void onHangup() {
		resume(Pauseable$PauseReason.CALL);
	}

	@Override
	public void onDisconnected() {
		pause(Pauseable$PauseReason.DISCONNECTED);
		// With no network there is nothing to check, so the disallowed-network reason is dropped
		// and DISCONNECTED remains.
		resume(Pauseable$PauseReason.CONNECTION_NOT_ALLOWED);
	}

	/**
	 * Updates the connection pause reasons for the new network and, if the
	 * network is allowed, continues with {@link #onAfterConnected(boolean)}.
	 */
	@Override
	public void onConnected(int networkType) {
		// try to cram all operations within one lock
		mSynchronizationLock.lock();

		boolean canEmbark = false;
		try {
			if (verifyNetworkPermission(networkType)) {
				resume(Pauseable$PauseReason.CONNECTION_NOT_ALLOWED);
				canEmbark = true;
			} else {
				pause(Pauseable$PauseReason.CONNECTION_NOT_ALLOWED);
			}
			// DISCONNECTED is cleared only after the permission bit is updated. On a disallowed
			// network the mask therefore never passes through NONE, and the callback never reports
			// the transport as free to start.
			resume(Pauseable$PauseReason.DISCONNECTED);

			if (canEmbark) {
				onAfterConnected(networkType == ConnectivityManager.TYPE_WIFI);
			}
		} finally {
			mSynchronizationLock.unlock();
		}
	}

	/**
	 * Called after the network is verified as allowed; signals roaming start
	 * or stop.
	 * 
	 * @param isWifi
	 *            <code>true</code> if network type is <code>WIFI</code>
	 */
	protected void onAfterConnected(boolean isWifi) {
		// Roaming matters only off Wi-Fi: on Wi-Fi, or on a network that is not roaming, the
		// roaming-stop handler runs.
		boolean canStart = (isWifi || !mTelephonyState.isRoaming());

		if (canStart) {
			onRoamingStop();
		} else {
			onRoamingStart();
		}
	}

	private boolean verifyNetworkPermission(int networkType) {
		boolean canStart = false;
		if ((mOverriddenPauseReasons & Pauseable$PauseReason.CONNECTION_NOT_ALLOWED) != 0) {
			canStart = true;
		} else {
			// Network type n is tested as bit 1<<n, so a white mask of ANY matches every type.
			int networkBit = 1 << networkType;
			if ((mWhiteNetworks & networkBit) != 0) {
				canStart = true;
			} else if ((networkBit & mGreyNetworks) != 0 && mBaseCallback != null) {
				// A grey network is accepted only if the callback agrees; without a callback it is
				// refused.
				canStart = mBaseCallback.onSwitchingToGreyNetwork(networkType);
			}
		}

		return canStart;
	}

	@Override
	public void setAllowedNetworks(int whiteNetworks, int greyNetworks) {

		super.setAllowedNetworks(whiteNetworks, greyNetworks);
		// Only an active transport re-checks its current network against the new masks; otherwise
		// the change applies at the next onConnected.
		if (isActive()) {
			int activeNetworkType = mConnectivityState.getActiveNetworkType();
			if (!verifyNetworkPermission(activeNetworkType)) {
				pause(Pauseable$PauseReason.CONNECTION_NOT_ALLOWED);
			} else {
				resume(Pauseable$PauseReason.CONNECTION_NOT_ALLOWED);
			}
		}
	}

	public boolean isListening() {
		return mIsListening;
	}
}
