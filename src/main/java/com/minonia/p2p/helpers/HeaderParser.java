package com.minonia.p2p.helpers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Read access to the headers of a request, with names matched without regard to case.
 */
public class HeaderParser {
	private final Map<String, String> headers = new HashMap<String, String>();

	public HeaderParser(Map<String, String> headers) {
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (header.getKey() != null) {
					this.headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue());
				}
			}
		}
	}

	public final boolean contains(String name) {
		return headers.containsKey(name.toLowerCase(Locale.ROOT));
	}
}
