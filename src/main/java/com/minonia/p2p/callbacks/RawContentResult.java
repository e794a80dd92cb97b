package com.minonia.p2p.callbacks;

import java.io.InputStream;

/**
 * Raw content of a type served by /getRawContent: its MIME type and stream.
 */
public class RawContentResult {
	private final String mimeType;
	private final InputStream stream;

	public RawContentResult(String mimeType, InputStream stream) {
		this.mimeType = mimeType;
		this.stream = stream;
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final InputStream getStream() {
		return stream;
	}
}
