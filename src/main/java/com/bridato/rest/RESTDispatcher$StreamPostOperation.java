/*
 * Holds the arguments of one streaming POST until createOperation hands them to the owning
 * dispatcher's httpManager, which returns the HttpOperation to run. The reply goes through a
 * RESTHttpCallback built from the caller's callback, the expected response type and the verb
 * "POST". The failure callback goes to RESTOperationImpl instead.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

/**
 * Deferred streaming POST. contentType is the request body type and expectedType the expected
 * response type.
 */
class RESTDispatcher$StreamPostOperation extends RESTDispatcher$RESTOperationImpl {
   final boolean useCaches;
   /**
    * Passed on unread, together with length as the body size given to handlePostRequest.
    */
   final InputStream stream;
   final int length;
   final String contentType;
   final String expectedType;
   final KeyValuePair[] urlParameters;
   final String url;
   final KeyValuePair[] requestHeaders;
   final String token;
   final Object caller;
   final RESTCallback callback;
   final RESTDispatcher owner;

   RESTDispatcher$StreamPostOperation(RESTDispatcher dispatcher, RESTCallback failureCallback, boolean useCaches, InputStream stream, int length, String contentType, String expectedType, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String token, Object caller, RESTCallback callback) {
      super(dispatcher, failureCallback);
      // Same object as the dispatcher given to super; createOperation reads its httpManager.
      owner = dispatcher;
      this.useCaches = useCaches;
      this.stream = stream;
      this.length = length;
      this.contentType = contentType;
      this.expectedType = expectedType;
      this.urlParameters = urlParameters;
      this.url = url;
      this.requestHeaders = requestHeaders;
      this.token = token;
      this.caller = caller;
      this.callback = callback;
   }

   /**
    * Each call builds a new RESTHttpCallback and asks httpManager for a new HttpOperation from the
    * unchanged fields.
    */
   @Override
   public final HttpOperation createOperation() {
      // A null body type falls back to the expected type: null with "application/xml" sends the
      // body as "application/xml".
      return owner.httpManager.handlePostRequest(useCaches, stream, length, contentType != null?contentType:expectedType, urlParameters, url, requestHeaders, expectedType, token, caller, new RESTDispatcher$RESTHttpCallback(owner, callback, expectedType, "POST"));
   }
}
