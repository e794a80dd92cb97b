package com.minonia.p2p.handlers.server;

import com.minonia.p2p.utilities.RangeParser.Range;

/**
 * A request for one byte range of an item's content.
 */
public class ChunkedRequest {
	private final Range range;
	private final String id;

	public ChunkedRequest(Range range, String id) {
		this.range = range;
		this.id = id;
	}

	public final Range getRange() {
		return range;
	}

	public final String getId() {
		return id;
	}
}
