/*
 * Builds a byte-array PUT when run, sending contentType (or expectedType if that is null) as the
 * body type and parsing the reply against expectedType.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

class RESTDispatcher$BytesPutOperation extends RESTDispatcher$RESTOperationImpl {
   byte[] bytes;
   String contentType;
   String expectedType;
   KeyValuePair[] urlParameters;
   String url;
   KeyValuePair[] requestHeaders;
   String token;
   Object caller;
   RESTDispatcher owner;
   boolean useCaches;

   /**
    * The base receives nulls, so owner, the inherited callback and every request field start unset
    * and must be assigned before run, because createOperation and run's failure path read them.
    */
   protected RESTDispatcher$BytesPutOperation() {
      super((RESTDispatcher)null, (RESTCallback)null);
   }

   @Override
   public final HttpOperation createOperation() {
      return owner.httpManager.handlePutRequest(useCaches, bytes, contentType != null?contentType:expectedType, urlParameters, url, requestHeaders, expectedType, token, caller, new RESTDispatcher$RESTHttpCallback(owner, callback, expectedType, "PUT"));
   }
}
