/*
 * Asks whether the transport may switch to a grey-listed network type.
 */
package com.minonia.cloudsdk.utils.transport;

public interface AllowedNetworks$Callback {
	public boolean onSwitchingToGreyNetwork(int newNetworkType);
}
