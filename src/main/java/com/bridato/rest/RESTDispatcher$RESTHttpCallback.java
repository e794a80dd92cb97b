/*
 * Adapts HttpManager results to a RESTCallback. A received response is interpreted by the
 * dispatcher for the expected type and method, while transport errors go straight to onFailure.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpResponse;

class RESTDispatcher$RESTHttpCallback implements HttpCallback {
   final RESTDispatcher dispatcher;
   private RESTCallback callback;
   private String expectedType;
   private String method;

   public RESTDispatcher$RESTHttpCallback(RESTDispatcher dispatcher, RESTCallback callback, String expectedType, String method) {
      this.dispatcher = dispatcher;
      this.callback = callback;
      this.expectedType = expectedType;
      this.method = method;
   }

   @Override
   public final void onResponse(HttpResponse response) {
      try {
         // handleResponse throws RESTException for error objects, statuses of 400 and above, or
         // parse failures, so those reach onFailure instead of onSuccess.
         this.callback.onSuccess(dispatcher.handleResponse(response, expectedType, method));
      } catch (RESTException e) {
         this.callback.onFailure(e);
      }

   }

   @Override
   public final void onError(Throwable error) {
      this.callback.onFailure(error);
   }
}
