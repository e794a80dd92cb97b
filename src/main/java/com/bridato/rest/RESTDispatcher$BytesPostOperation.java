package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * Deferred POST of a byte array. contentType is the request body type and defaultType the expected
 * response type. headers holds the URL parameters and params the request headers.
 */
class RESTDispatcher$BytesPostOperation extends RESTDispatcher$RESTOperationImpl {
   final boolean flag;
   final byte[] bytes;
   final String contentType;
   final String defaultType;
   final KeyValuePair[] headers;
   final String path;
   final KeyValuePair[] params;
   final String charset;
   final Object body;
   final RESTCallback callback;
   final RESTDispatcher owner;

   RESTDispatcher$BytesPostOperation(RESTDispatcher dispatcher, RESTCallback failureCallback, boolean flag, byte[] bytes, String contentType, String defaultType, KeyValuePair[] headers, String path, KeyValuePair[] params, String charset, Object body, RESTCallback callback) {
      super(dispatcher, failureCallback);
      owner = dispatcher;
      this.flag = flag;
      this.bytes = bytes;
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
      // A null body type falls back to the expected type, which is also used to check the
      // response.
      return owner.httpManager.handlePostRequest(flag, bytes, contentType != null?contentType:defaultType, headers, path, params, defaultType, charset, body, new RESTDispatcher$RESTHttpCallback(owner, callback, defaultType, "POST"));
   }
}
