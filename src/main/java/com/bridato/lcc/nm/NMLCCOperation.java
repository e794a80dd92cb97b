/*
 * Base for the NM operations: run asks the subclass for its RESTOperation, runs it at once, and
 * passes any Throwable from either step to callback.onFailure as thrown.
 */
package com.bridato.lcc.nm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

abstract class NMLCCOperation implements LCCOperation {
    LCCCallback callback;
    RESTOperation operation;

    @Override
    public void run() {
        try {
            this.operation = createOperation();
            this.operation.run();
        } catch (Throwable e) {
            this.callback.onFailure(e);
        }
    }

    protected abstract RESTOperation createOperation();
}
