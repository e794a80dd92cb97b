/*
 * Delete variant of the REST callback that is handed to the delete operations. Success responses
 * still go through the inherited onSuccess unchanged.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTException;

class DVOperationFactory$DVRESTDeleteCallback extends DVOperationFactory$DVRESTCallback {
   final DVOperationFactory outerFactory;

   public DVOperationFactory$DVRESTDeleteCallback(final DVOperationFactory factory, final LCCCallback callback) {
      super(factory, callback);
      this.outerFactory = factory;
   }

   // a delete may report success through an exception carrying a 2xx status
   @Override
   public void onFailure(final Throwable t) {
      // The range is 200 inclusive to 300 exclusive. A RESTException with status 204 becomes
      // onSuccess with an LCCResponse built from the exception, while one with 404, or any
      // throwable that is not a RESTException, is mapped and sent to onFailure.
      if (t instanceof RESTException && ((RESTException)t).getStatusCode() >= 200 && ((RESTException)t).getStatusCode() < 300) {
         this.callback.onSuccess(new LCCResponse((RESTException)t));
      }
      else {
         this.callback.onFailure(ThrowableMapper.map(t));
      }
   }
}
