package com.minonia.p2p.common;

/**
 * The address and port at which a peer's engine answers HTTP requests.
 */
public interface IPeer {
	String getAddress();

	int getPort();
}
