package com.minonia.p2p.utilities;

/**
 * PIN encoding used when the configuration keeps PINs encoded: each digit 0-9 is written as a
 * letter a-j ("0042" is kept as "aaec"). Other characters stand for themselves, so a plain PIN
 * decodes to itself.
 */
public final class Utilities {

	private Utilities() {
	}

	public static String decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(encoded.length());
		for (int i = 0; i < encoded.length(); i++) {
			char c = Character.toLowerCase(encoded.charAt(i));
			sb.append(c >= 'a' && c <= 'j' ? (char) ('0' + (c - 'a')) : encoded.charAt(i));
		}
		return sb.toString();
	}
}
