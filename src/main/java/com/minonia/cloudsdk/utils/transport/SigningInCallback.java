/*
 * Notifies listeners when Wi-Fi sign-in starts, succeeds or is cancelled.
 */
package com.minonia.cloudsdk.utils.transport;

public interface SigningInCallback {
	public void onWifiSignInStarted();
	public void onWifiSignInSucceeded();
	public void onWifiSignInCanceled();
}
