/*
 * Holds a GET's arguments until createOperation is called. createOperation then hands them to the
 * dispatcher's httpManager with a RESTHttpCallback carrying the success callback, the expected
 * type and "GET"; construction alone sends nothing.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * Deferred GET.
 */
class RESTDispatcher$GetOperation extends RESTDispatcher$RESTOperationImpl {
   /**
    * Arrays are held by reference, so changes to urlParameters or requestHeaders before
    * createOperation alter the request.
    */
   final boolean useCaches;
   final KeyValuePair[] urlParameters;
   final String url;
   final KeyValuePair[] requestHeaders;
   final String expectedType;
   final String token;
   final Object caller;
   /**
    * createOperation wraps this callback, not the failureCallback given to the superclass.
    */
   final RESTCallback callback;
   final RESTDispatcher owner;

   RESTDispatcher$GetOperation(RESTDispatcher dispatcher, RESTCallback failureCallback, boolean useCaches, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String expectedType, String token, Object caller, RESTCallback callback) {
      super(dispatcher, failureCallback);
      // owner repeats the dispatcher given to super, so that createOperation can reach its
      // httpManager.
      owner = dispatcher;
      this.useCaches = useCaches;
      this.urlParameters = urlParameters;
      this.url = url;
      this.requestHeaders = requestHeaders;
      this.expectedType = expectedType;
      this.token = token;
      this.caller = caller;
      this.callback = callback;
   }

   @Override
   public final HttpOperation createOperation() {
      // The expected type is also what the response is checked and parsed against.
      return owner.httpManager.handleGetRequest(useCaches, urlParameters, url, requestHeaders, expectedType, token, caller, new RESTDispatcher$RESTHttpCallback(owner, callback, expectedType, "GET"));
   }
}
