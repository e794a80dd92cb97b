package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;

/**
 * Deferred HEAD. Fields take the dispatcher's arguments in order, so headers holds the URL
 * parameters, params the request headers, contentType the expected type and body the caller.
 */
class RESTDispatcher$HeadOperation extends RESTDispatcher$RESTOperationImpl {
   final boolean flag;
   final KeyValuePair[] headers;
   final String path;
   final KeyValuePair[] params;
   final String contentType;
   final String accept;
   final Object body;
   final RESTCallback callback;
   final RESTDispatcher owner;

   RESTDispatcher$HeadOperation(RESTDispatcher dispatcher, RESTCallback failureCallback, boolean flag, KeyValuePair[] headers, String path, KeyValuePair[] params, String contentType, String accept, Object body, RESTCallback callback) {
      super(dispatcher, failureCallback);
      owner = dispatcher;
      this.flag = flag;
      this.headers = headers;
      this.path = path;
      this.params = params;
      this.contentType = contentType;
      this.accept = accept;
      this.body = body;
      this.callback = callback;
   }

   @Override
   public final HttpOperation createOperation() {
      // The expected type is also what any response body is checked against.
      return owner.httpManager.handleHeadRequest(flag, headers, path, params, contentType, accept, body, new RESTDispatcher$RESTHttpCallback(owner, callback, contentType, "HEAD"));
   }
}
