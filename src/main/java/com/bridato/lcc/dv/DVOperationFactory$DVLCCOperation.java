/*
 * Base for every operation in this package. run asks the subclass for a REST operation through
 * buildOperation, keeps it in operation and runs it. Any throwable from building or running goes
 * straight to callback.onFailure, unmapped. The callback must therefore be assigned before run is
 * called.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

abstract class DVOperationFactory$DVLCCOperation implements LCCOperation
{
    LCCCallback callback;
    RESTOperation operation;
    final DVOperationFactory factory;
    
    public DVOperationFactory$DVLCCOperation(final DVOperationFactory factory, final LCCCallback callback) {
        super();
        this.factory = factory;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        try {
            this.operation = this.buildOperation();
            this.operation.run();
        }
        catch (Throwable failure) {
            this.callback.onFailure(failure);
        }
    }
    
    protected abstract RESTOperation buildOperation();
}
