package com.minonia.p2p.handlers.client;

import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.IPeer;
import com.minonia.p2p.handlers.BaseHandler;
import com.minonia.p2p.helpers.Encryption;

/**
 * A client request to the peer that reports its outcome through a callback. run() performs it on
 * the calling thread, so the callback has fired when run() returns; it is also a Runnable for
 * callers that want it on a thread of their own.
 */
public abstract class CallbackRequestHandler extends BaseHandler implements Runnable {

	protected CallbackRequestHandler(ILogging logging, IConfiguration configuration, IPeer peer, String token, Encryption encryption, int timeout) {
		super(logging, configuration, token, encryption, peer, timeout);
	}

	/**
	 * Sets the compatibility state the request reports the local version from and records the
	 * peer's version into.
	 */
	public final void setCompatibilityCallback(ICompatibilityCallback compatibilityCallback) {
		this.compatibilityCallback = compatibilityCallback;
	}

	@Override
	public final void run() {
		execute();
	}

	/**
	 * Sends the request and reports the outcome through the callback.
	 */
	protected abstract void execute();
}
