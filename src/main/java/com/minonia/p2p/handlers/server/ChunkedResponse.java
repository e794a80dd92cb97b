package com.minonia.p2p.handlers.server;

import com.minonia.p2p.utilities.RangeParser.Range;

import java.io.InputStream;

/**
 * One byte range of an item's content: the range served, the item's total length and the stream
 * of the range's bytes.
 */
public class ChunkedResponse {
	private final Range range;
	private final long totalLength;
	private final InputStream stream;

	public ChunkedResponse(Range range, long totalLength, InputStream stream) {
		this.range = range;
		this.totalLength = totalLength;
		this.stream = stream;
	}

	public final Range getRange() {
		return range;
	}

	public final long getTotalLength() {
		return totalLength;
	}

	public final InputStream getStream() {
		return stream;
	}
}
