package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.serialization.LCCObjectInputStream;

import java.io.IOException;

/**
 * Deferred PUT of a model object. Its fields are assigned after construction. The payload is
 * serialized only when the operation runs.
 */
class RESTDispatcher$ObjectPutOperation extends RESTDispatcher$RESTOperationImpl {
   String contentType;
   String defaultType;
   KeyValuePair[] headers;
   String path;
   KeyValuePair[] params;
   String charset;
   Object body;
   RESTCallback callback;
   RESTDispatcher owner;
   LCCObject payload;
   boolean flag;

   protected RESTDispatcher$ObjectPutOperation() {
      super((RESTDispatcher)null, (RESTCallback)null);
   }

   @Override
   public final HttpOperation createOperation() throws IOException{
      // A serialization failure throws IOException before any request is made.
      byte[] bytes = (new LCCObjectInputStream(owner.parserFactory, owner.serializer, owner.namespace, payload)).toByteArray();
      return owner.httpManager.handlePutRequest(this.flag, bytes, this.contentType != null?this.contentType:this.defaultType, this.headers, this.path, this.params, this.defaultType, this.charset, this.body, new RESTDispatcher$RESTHttpCallback(owner, callback, this.defaultType, "PUT"));
   }
}
