package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.serialization.LCCObjectInputStream;

import java.io.IOException;

/**
 * Deferred POST of a model object. The payload is serialized only when the operation runs, so
 * changes made to it before run are what gets sent.
 */
class RESTDispatcher$ObjectPostOperation extends RESTDispatcher$RESTOperationImpl {
   final LCCObject payload;
   final boolean flag;
   final String contentType;
   final KeyValuePair[] headers;
   final String path;
   final KeyValuePair[] params;
   final String charset;
   final Object body;
   final RESTCallback callback;
   final RESTDispatcher owner;

   RESTDispatcher$ObjectPostOperation(RESTDispatcher dispatcher, RESTCallback failureCallback, LCCObject payload, boolean flag, String contentType, KeyValuePair[] headers, String path, KeyValuePair[] params, String charset, Object body, RESTCallback callback) {
      super(dispatcher, failureCallback);
      owner = dispatcher;
      this.payload = payload;
      this.flag = flag;
      this.contentType = contentType;
      this.headers = headers;
      this.path = path;
      this.params = params;
      this.charset = charset;
      this.body = body;
      this.callback = callback;
   }

   @Override
   public final HttpOperation createOperation() throws IOException{
      // A serialization failure throws IOException, which run reports to the failure callback.
      byte[] bytes = new LCCObjectInputStream(owner.parserFactory, owner.serializer, owner.namespace, payload).toByteArray();
      // contentType serves both as the request body type and as the expected response type.
      return owner.httpManager.handlePostRequest(flag, bytes, contentType, headers, path, params, contentType, charset, body, new RESTDispatcher$RESTHttpCallback(owner, callback, contentType, "POST"));
   }
}
