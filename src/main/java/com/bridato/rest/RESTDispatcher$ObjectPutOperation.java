/*
 * Defers a PUT of a model object, serialized to bytes at run time through the dispatcher's
 * serializer and namespace and then sent via the HttpManager.
 */
package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.serialization.LCCObjectInputStream;

import java.io.IOException;

class RESTDispatcher$ObjectPutOperation extends RESTDispatcher$RESTOperationImpl {
   String contentType;
   String expectedType;
   KeyValuePair[] urlParameters;
   String url;
   KeyValuePair[] requestHeaders;
   String token;
   Object caller;
   RESTDispatcher owner;
   LCCObject payload;
   boolean useCaches;

   /**
    * The base receives nulls, so owner, payload, the request fields and the inherited callback
    * must all be assigned before run.
    */
   protected RESTDispatcher$ObjectPutOperation() {
      super((RESTDispatcher)null, (RESTCallback)null);
   }

   @Override
   public final HttpOperation createOperation() throws IOException{
      byte[] bytes = (new LCCObjectInputStream(owner.parserFactory, owner.serializer, owner.namespace, payload)).toByteArray();
      // A null contentType falls back to expectedType for the body type; the inherited callback
      // receives the parsed reply.
      return owner.httpManager.handlePutRequest(this.useCaches, bytes, this.contentType != null?this.contentType:this.expectedType, this.urlParameters, this.url, this.requestHeaders, this.expectedType, this.token, this.caller, new RESTDispatcher$RESTHttpCallback(owner, callback, this.expectedType, "PUT"));
   }
}
