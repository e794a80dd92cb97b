/*
 * Builds each HttpRequestData with the one Converter given at construction, which every request it
 * creates shares.
 */
package com.minonia.cloudsdk.utils.transport.http;

import com.minonia.cloudsdk.utils.Converter;

public class HttpRequestDataFactoryImpl implements HttpRequestDataFactory {
	private final Converter converter;

	public HttpRequestDataFactoryImpl(final Converter converter) {
		this.converter = converter;
	}

	@Override
	public HttpRequestData newHttpRequestData(final String url) {
		return new HttpRequestData(converter, url);
	}
}
