package com.minonia.p2p.helpers;

import com.minonia.p2p.common.ILogging;

import java.io.InputStream;

/**
 * Stream encryption between the peers. An engine holds an instance only when its configuration
 * asks for encrypted streams; handlers wrap their streams only when they have one. The cipher is
 * symmetric: encrypting an encrypted stream at the same offset gives the plain bytes back, so the
 * server side wraps what it sends and the client side wraps what it receives.
 */
public class Encryption {

	public static InputStream encrypt(InputStream in, int bufferSize, long offset, ILogging logging, SNCRCipherInputStream$Callback callback) {
		return new SNCRCipherInputStream(in, bufferSize, offset, logging, callback);
	}

	public static InputStream decrypt(InputStream in, int bufferSize, long offset, ILogging logging, SNCRCipherInputStream$Callback callback) {
		return new SNCRCipherInputStream(in, bufferSize, offset, logging, callback);
	}
}
