package com.vallevel.api;

import com.vallevel.api.sync.launcher.ServiceObserver;

/**
 * The running SDK: tells its observers when its services have started and when they stop.
 */
public interface ApiInstance {

	/** Adds an observer; it is told at once, on the SDK's thread, if the services run already. */
	void registerServiceObserver(ServiceObserver observer) throws ApiException;

	void unregisterServiceObserver(ServiceObserver observer) throws ApiException;
}
