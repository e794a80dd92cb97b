/*
 * Lets a transport be paused and resumed for a reason, or cancelled.
 */
package com.minonia.cloudsdk.utils.transport;

public interface Pauseable {

	public boolean pause(int reason);
	public boolean resume(int reason);
	public void cancel();
}
