/*
 * Base for deferred REST operations: run builds the HttpOperation through the subclass's
 * createOperation, keeps it for cancel, runs it, and reports any throwable to callback.
 */
package com.bridato.rest;

import com.bridato.lcc.platform.HttpOperation;

import java.io.IOException;

abstract class RESTDispatcher$RESTOperationImpl implements RESTOperation {
   final RESTDispatcher dispatcher;
   RESTCallback callback;
   private HttpOperation operation;

   protected RESTDispatcher$RESTOperationImpl(RESTDispatcher dispatcher, RESTCallback callback) {
      this.dispatcher = dispatcher;
      this.callback = callback;
   }

   protected abstract HttpOperation createOperation() throws IOException;

   @Override
   public final void cancel() {
      // Until run has created the operation there is nothing to abort, so cancel does nothing.
      if(this.operation != null) {
         this.operation.abort();
      }

   }

   @Override
   public void run() {
      try {
         this.operation = this.createOperation();
         this.operation.run();
      } catch (Throwable e) {
         this.callback.onFailure(e);
      }

   }
}
