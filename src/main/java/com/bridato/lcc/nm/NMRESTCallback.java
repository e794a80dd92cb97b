/*
 * Adapts a RESTCallback to an LCCCallback. A success is wrapped in a new LCCResponse, and a
 * failure is passed through ThrowableMapper.map before it reaches onFailure, so callers see the
 * mapped Throwable rather than the raw one.
 */
package com.bridato.lcc.nm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTResponse;

class NMRESTCallback implements RESTCallback {
    final NMOperationFactory factory;
    protected LCCCallback callback;

    public NMRESTCallback(NMOperationFactory factory, LCCCallback callback) {
        this.factory = factory;
        this.callback = callback;
    }

    @Override
    public void onSuccess(RESTResponse response) {
        this.callback.onSuccess(new LCCResponse(response));
    }

    @Override
    public void onFailure(Throwable e) {
        this.callback.onFailure(ThrowableMapper.map(e));
    }
}
