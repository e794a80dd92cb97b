package com.minonia.p2p.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP answer built by a handler: status, MIME type, extra headers and a body given as text or
 * as a stream (with its length when known). The engine writes it to the connection.
 */
public class Response {
	private final HttpStatus status;
	private final String mimeType;
	private final InputStream data;
	private final Long length;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * A text body, sent in UTF-8 with its length.
	 */
	public Response(HttpStatus status, String mimeType, String text) {
		this.status = status;
		this.mimeType = mimeType;
		byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
		this.data = new ByteArrayInputStream(bytes);
		this.length = Long.valueOf(bytes.length);
	}

	/**
	 * A stream body; a null length means the body ends when the stream does.
	 */
	public Response(HttpStatus status, String mimeType, InputStream data, Long length) {
		this.status = status;
		this.mimeType = mimeType;
		this.data = data;
		this.length = length;
	}

	/**
	 * Adds or replaces a header.
	 */
	public final void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public final HttpStatus getStatus() {
		return status;
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final InputStream getData() {
		return data;
	}

	public final Long getLength() {
		return length;
	}

	public final Map<String, String> getHeaders() {
		return headers;
	}
}
