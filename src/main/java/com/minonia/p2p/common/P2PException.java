package com.minonia.p2p.common;

/**
 * Checked failure of a peer-to-peer request or of the engine itself.
 */
public class P2PException extends Exception {
	private static final long serialVersionUID = 1L;

	public P2PException(String message) {
		super(message);
	}

	public P2PException(Throwable cause) {
		super(cause);
	}

	public P2PException(String message, Throwable cause) {
		super(message, cause);
	}
}
