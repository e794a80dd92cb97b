package com.bridato.lcc.platform;

/**
 * Receives the answer of an HttpOperation, or the transport error that kept it from arriving.
 */
public interface HttpCallback {

    void onResponse(HttpResponse response);

    void onError(Throwable error);
}
