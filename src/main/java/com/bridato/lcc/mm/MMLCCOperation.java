/*
 * Base for message-service operations: run builds the concrete RESTOperation with
 * createRESTOperation, keeps it in operation and runs it, and any Throwable from either step goes
 * to the callback.
 */
package com.bridato.lcc.mm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/** LCCOperation implementation. */
abstract class MMLCCOperation implements LCCOperation {
    
    final MMOperationFactory factory;
    private LCCCallback callback;

    /** Operation implementation. */
    RESTOperation operation;

    /** Construct a new instance of this object. */
    public MMLCCOperation(MMOperationFactory factory, LCCCallback callback) {
        this.factory = factory;
        this.callback = callback;
    }
    
    /**
     * Run the operation instance.
     */
    public void run() {
        try {
            this.operation = createRESTOperation();
            this.operation.run();
        } catch (Throwable t) {
            // Errors raised while building the request, such as a JSON or encoding failure, reach
            // the callback unmapped, unlike the ThrowableMapper path the REST callbacks use.
            this.callback.onFailure(t);
        }
    }

    /** Get the RESTOperation implementation. */
    protected abstract RESTOperation createRESTOperation()
    throws UnsupportedEncodingException, JSONException
    ;

}
