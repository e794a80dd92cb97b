package com.minonia.p2p.utilities;

/**
 * Reads the byte range of a "content-range" header: "bytes 0-99/1000", "bytes=0-99" or "0-99".
 */
public class RangeParser {

	/**
	 * An inclusive byte range.
	 */
	public static class Range {
		private final long start;
		private final long end;

		public Range(long start, long end) {
			this.start = start;
			this.end = end;
		}

		public final long getStart() {
			return start;
		}

		public final long getEnd() {
			return end;
		}

		public final long getLength() {
			return end - start + 1;
		}

		@Override
		public String toString() {
			return "bytes " + start + "-" + end;
		}
	}

	/**
	 * The range, or null when the text is missing, malformed or ends before it starts.
	 */
	public static Range parse(String contentRange) {
		if (contentRange == null) {
			return null;
		}
		String text = contentRange.trim();
		if (text.toLowerCase().startsWith("bytes")) {
			text = text.substring(5).trim();
			if (text.startsWith("=")) {
				text = text.substring(1).trim();
			}
		}
		int slash = text.indexOf('/');
		if (slash >= 0) {
			text = text.substring(0, slash).trim();
		}
		int dash = text.indexOf('-');
		if (dash <= 0 || dash == text.length() - 1) {
			return null;
		}
		try {
			long start = Long.parseLong(text.substring(0, dash).trim());
			long end = Long.parseLong(text.substring(dash + 1).trim());
			return start < 0 || end < start ? null : new Range(start, end);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
