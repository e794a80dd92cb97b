/*
 * Bridges REST results to an LCC callback. A successful REST response is wrapped in a new
 * LCCResponse, and a failure is passed through ThrowableMapper.map before it reaches the LCC
 * callback.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

class DVOperationFactory$DVRESTCallback implements RESTCallback
{
    /**
     * Protected so that subclasses can report to the same LCC callback when they change how a
     * result is handled.
     */
    protected LCCCallback callback;
    final DVOperationFactory factory;
    
    public DVOperationFactory$DVRESTCallback(final DVOperationFactory factory, final LCCCallback callback) {
        super();
        this.factory = factory;
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(final RESTResponse response) {
        this.callback.onSuccess(new LCCResponse(response));
    }
    
    @Override
    public void onFailure(final Throwable failure) {
        this.callback.onFailure(ThrowableMapper.map(failure));
    }
}
