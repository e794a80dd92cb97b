/*
 * Receives the outcome of a REST operation: either a parsed response or the failure.
 */
package com.bridato.rest;

public interface RESTCallback {

  void onSuccess(RESTResponse response);

  void onFailure(Throwable throwable);

}
