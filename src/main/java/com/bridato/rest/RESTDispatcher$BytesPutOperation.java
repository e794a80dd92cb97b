package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * Deferred PUT of a byte array. Its fields are assigned after construction, so owner, callback and
 * the request fields must be set before createOperation runs.
 */
class RESTDispatcher$BytesPutOperation extends RESTDispatcher$RESTOperationImpl {
   byte[] bytes;
   String contentType;
   String defaultType;
   KeyValuePair[] headers;
   String path;
   KeyValuePair[] params;
   String charset;
   Object body;
   RESTCallback callback;
   RESTDispatcher owner;
   boolean flag;

   protected RESTDispatcher$BytesPutOperation() {
      super((RESTDispatcher)null, (RESTCallback)null);
   }

   @Override
   public final HttpOperation createOperation() {
      // A null body type falls back to the expected response type.
      return owner.httpManager.handlePutRequest(flag, bytes, contentType != null?contentType:defaultType, headers, path, params, defaultType, charset, body, new RESTDispatcher$RESTHttpCallback(owner, callback, defaultType, "PUT"));
   }
}
