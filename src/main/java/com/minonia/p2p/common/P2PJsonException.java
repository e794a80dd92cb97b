package com.minonia.p2p.common;

/**
 * JSON received from a peer (or read back from a stored inventory) does not have the expected
 * structure. Unchecked, so callers may catch it next to JSONException and IOException.
 */
public class P2PJsonException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public P2PJsonException(String message, Throwable cause) {
		super(message, cause);
	}
}
