package com.vallevel.api.sync.launcher;

/**
 * Told when the SDK's services start and stop.
 */
public interface ServiceObserver {

	void onServiceStarted();

	void onServiceStopped();
}
