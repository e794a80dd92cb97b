package com.minonia.p2p.containers;

/**
 * Who an engine is: its operating system, its unique client identifier and its product name (sent
 * as user agent).
 */
public interface IInstanceIdentity {
	Os getOs();

	String getClientIdentifier();

	String getUserAgent();
}
