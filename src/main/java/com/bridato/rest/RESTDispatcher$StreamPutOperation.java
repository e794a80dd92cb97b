package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

/**
 * Deferred streaming PUT. contentType is the request body type and defaultType the expected
 * response type. headers holds the URL parameters, params the request headers and body the caller.
 */
class RESTDispatcher$StreamPutOperation extends RESTDispatcher$RESTOperationImpl {
   final boolean flag;
   final InputStream stream;
   final int length;
   final String contentType;
   final String defaultType;
   final KeyValuePair[] headers;
   final String path;
   final KeyValuePair[] params;
   final String charset;
   final Object body;
   final RESTCallback callback;
   final RESTDispatcher owner;

   RESTDispatcher$StreamPutOperation(RESTDispatcher dispatcher, RESTCallback failureCallback, boolean flag, InputStream stream, int length, String contentType, String defaultType, KeyValuePair[] headers, String path, KeyValuePair[] params, String charset, Object body, RESTCallback callback) {
      super(dispatcher, failureCallback);
      owner = dispatcher;
      this.flag = flag;
      this.stream = stream;
      this.length = length;
      this.contentType = contentType;
      this.defaultType = defaultType;
      this.headers = headers;
      this.path = path;
      this.params = params;
      this.charset = charset;
      this.body = body;
      this.callback = callback;
   }

   @Override
   public final HttpOperation createOperation() {
      // A null body type falls back to the expected type: null with "application/xml" sends the
      // body as "application/xml".
      return owner.httpManager.handlePutRequest(flag, stream, length, contentType != null?contentType:defaultType, headers, path, params, defaultType, charset, body, new RESTDispatcher$RESTHttpCallback(owner, callback, defaultType, "PUT"));
   }
}
