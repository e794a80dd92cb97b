package com.bridato.rest;

/**
 * A deferred REST request built by RESTDispatcher; run sends it, cancel aborts it.
 */
public interface RESTOperation {

    void run();

    void cancel();
}
