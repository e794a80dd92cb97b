package com.minonia.p2p.common;

/**
 * The peer answered 401: the request lacked a valid session token.
 */
public class P2PAuthException extends P2PException {
	private static final long serialVersionUID = 1L;

	public P2PAuthException() {
		super("Unauthorized");
	}
}
