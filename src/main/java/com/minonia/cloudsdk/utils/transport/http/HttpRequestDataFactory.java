/*
 * Creates an HttpRequestData for a given URL.
 */
package com.minonia.cloudsdk.utils.transport.http;

public interface HttpRequestDataFactory {
	HttpRequestData newHttpRequestData(final String url);
}
