/*
 * Defers a POST of a model object. When run, createOperation serializes the payload to bytes with
 * the dispatcher's parser factory, serializer and namespace, then posts the bytes through the
 * HttpManager. The reply is parsed by a RESTHttpCallback bound to the same callback.
 */
package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.serialization.LCCObjectInputStream;

import java.io.IOException;

class RESTDispatcher$ObjectPostOperation extends RESTDispatcher$RESTOperationImpl {
   final LCCObject payload;
   final boolean useCaches;
   final String contentType;
   final KeyValuePair[] urlParameters;
   final String url;
   final KeyValuePair[] requestHeaders;
   final String token;
   final Object caller;
   final RESTCallback callback;
   final RESTDispatcher owner;

   RESTDispatcher$ObjectPostOperation(RESTDispatcher dispatcher, RESTCallback failureCallback, LCCObject payload, boolean useCaches, String contentType, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String token, Object caller, RESTCallback callback) {
      super(dispatcher, failureCallback);
      owner = dispatcher;
      this.payload = payload;
      this.useCaches = useCaches;
      this.contentType = contentType;
      this.urlParameters = urlParameters;
      this.url = url;
      this.requestHeaders = requestHeaders;
      this.token = token;
      this.caller = caller;
      this.callback = callback;
   }

   @Override
   public final HttpOperation createOperation() throws IOException{
      // Serialization happens inside createOperation, so the payload is captured as it is when run
      // is called, not when post was called; an IOException here reaches the callback through run.
      byte[] bytes = new LCCObjectInputStream(owner.parserFactory, owner.serializer, owner.namespace, payload).toByteArray();
      // contentType is used both as the body type and as the expected reply type, so a reply of
      // another mime type fails the check in handleResponse.
      return owner.httpManager.handlePostRequest(useCaches, bytes, contentType, urlParameters, url, requestHeaders, contentType, token, caller, new RESTDispatcher$RESTHttpCallback(owner, callback, contentType, "POST"));
   }
}
