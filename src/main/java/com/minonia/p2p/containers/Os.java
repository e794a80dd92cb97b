package com.minonia.p2p.containers;

/**
 * Operating system of a peer, sent in the "os" header. Same constants, in the same order, as
 * {@link com.minonia.p2p.utilities.QRCode.Os}.
 */
public enum Os {
	unknown, ios, android, blackberry, windows;

	/**
	 * Reads the value of an "os" header; anything not matching a constant gives unknown.
	 */
	public static Os fromString(String value) {
		if (value != null) {
			for (Os os : values()) {
				if (os.name().equalsIgnoreCase(value.trim())) {
					return os;
				}
			}
		}
		return unknown;
	}
}
