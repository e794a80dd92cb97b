package com.minonia.p2p.utilities;

import java.io.Serializable;

/**
 * A dotted version number such as "6.2.1". Text that is empty or null is the unknown version;
 * parts that are not numbers count as 0 when versions are compared.
 */
public class Version implements Comparable<Version>, Serializable {
	private static final long serialVersionUID = 1L;

	private final String text;
	private final int[] parts;

	public Version(String text) {
		this.text = text == null ? "" : text.trim();
		if (this.text.length() == 0) {
			this.parts = new int[0];
		} else {
			String[] pieces = this.text.split("\\.");
			this.parts = new int[pieces.length];
			for (int i = 0; i < pieces.length; i++) {
				this.parts[i] = leadingNumber(pieces[i]);
			}
		}
	}

	private static int leadingNumber(String piece) {
		int value = 0;
		for (int i = 0; i < piece.length() && Character.isDigit(piece.charAt(i)); i++) {
			value = value * 10 + (piece.charAt(i) - '0');
		}
		return value;
	}

	public final boolean isUnknown() {
		return parts.length == 0;
	}

	/**
	 * Compares part by part; missing parts count as 0, so "6.2" equals "6.2.0".
	 */
	@Override
	public final int compareTo(Version other) {
		int n = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < n; i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && compareTo((Version) o) == 0 && isUnknown() == ((Version) o).isUnknown();
	}

	@Override
	public int hashCode() {
		int h = 0;
		int last = parts.length;
		while (last > 0 && parts[last - 1] == 0) {
			last--;
		}
		for (int i = 0; i < last; i++) {
			h = 31 * h + parts[i];
		}
		return h;
	}

	@Override
	public String toString() {
		return text;
	}
}
