package com.minonia.cloudsdk.utils.transport.http;

/**
 * Supplies ConnectionClient instances to callers that need an HTTP transport.
 */
public interface ConnectionClientFactory {
    /**
     * Returns a {@link ConnectionClient}.
     */
    public ConnectionClient newConnectionClient();

}
