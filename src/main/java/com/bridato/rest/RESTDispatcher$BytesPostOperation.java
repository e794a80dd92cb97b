/*
 * Holds every argument of a byte-array POST so the request is built only when the operation runs.
 * createOperation hands the stored values to the dispatcher's HttpManager and wraps the caller's
 * callback in a RESTHttpCallback, which parses the reply against the same expected type.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * Deferred POST of a byte array. contentType is the request body type and expectedType the expected
 * response type.
 */
class RESTDispatcher$BytesPostOperation extends RESTDispatcher$RESTOperationImpl {
   final boolean useCaches;
   final byte[] bytes;
   final String contentType;
   final String expectedType;
   final KeyValuePair[] urlParameters;
   final String url;
   final KeyValuePair[] requestHeaders;
   final String token;
   final Object caller;
   final RESTCallback callback;
   final RESTDispatcher owner;

   /**
    * RESTDispatcher passes the same callback as failureCallback and callback, so failures while
    * running and HTTP results reach one listener.
    */
   RESTDispatcher$BytesPostOperation(RESTDispatcher dispatcher, RESTCallback failureCallback, boolean useCaches, byte[] bytes, String contentType, String expectedType, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String token, Object caller, RESTCallback callback) {
      super(dispatcher, failureCallback);
      owner = dispatcher;
      this.useCaches = useCaches;
      this.bytes = bytes;
      this.contentType = contentType;
      this.expectedType = expectedType;
      this.urlParameters = urlParameters;
      this.url = url;
      this.requestHeaders = requestHeaders;
      this.token = token;
      this.caller = caller;
      this.callback = callback;
   }

   @Override
   public final HttpOperation createOperation() {
      // A null contentType falls back to expectedType; for example, null and "text/xml" send the
      // body as text/xml.
      return owner.httpManager.handlePostRequest(useCaches, bytes, contentType != null?contentType:expectedType, urlParameters, url, requestHeaders, expectedType, token, caller, new RESTDispatcher$RESTHttpCallback(owner, callback, expectedType, "POST"));
   }
}
