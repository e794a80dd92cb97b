package com.minonia.p2p.server;

/**
 * HTTP request methods the engine recognises.
 */
public enum Method {
	GET, POST, PUT, DELETE, HEAD;

	/**
	 * The method named in a request line, or null for an unknown one.
	 */
	public static Method lookup(String name) {
		for (Method method : values()) {
			if (method.name().equalsIgnoreCase(name)) {
				return method;
			}
		}
		return null;
	}
}
