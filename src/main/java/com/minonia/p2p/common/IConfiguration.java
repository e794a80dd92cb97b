package com.minonia.p2p.common;

import com.minonia.p2p.containers.IInstanceIdentity;

/**
 * Settings of one engine (server or client): the API version it speaks, the identity it presents
 * to the peer and whether PINs and streams are encrypted.
 */
public interface IConfiguration {
	/**
	 * Sent as the "ApiVersion" header with every request and response.
	 */
	String getApiVersion();

	/**
	 * This engine's identity, sent as the "os", "client-identifier" and "user-agent" headers.
	 */
	IInstanceIdentity getInstanceIdentity();

	/**
	 * True when the stored PIN is kept encoded and must be decoded before it is compared.
	 */
	boolean isPinEncrypted();

	/**
	 * True when streams between the peers go through the stream cipher of
	 * {@link com.minonia.p2p.helpers.Encryption}. Both peers must agree on it.
	 */
	boolean isStreamEncrypted();
}
