package com.bridato.lcc.platform;

/**
 * An HTTP request built by the HttpManager; run sends it and calls back, abort stops it.
 */
public interface HttpOperation {

    void run();

    void abort();
}
