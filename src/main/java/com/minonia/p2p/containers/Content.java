package com.minonia.p2p.containers;

import java.io.InputStream;

/**
 * Content served for an item (for example its thumbnail): MIME type, stream and length.
 */
public class Content {
	private final String mimeType;
	private final InputStream stream;
	private final long length;

	public Content(String mimeType, InputStream stream, long length) {
		this.mimeType = mimeType;
		this.stream = stream;
		this.length = length;
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final InputStream getStream() {
		return stream;
	}

	public final long getLength() {
		return length;
	}
}
