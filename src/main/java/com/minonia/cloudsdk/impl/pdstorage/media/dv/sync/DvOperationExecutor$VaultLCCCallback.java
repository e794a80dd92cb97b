/*
 * Holds the outcome of one LCC operation in public fields that DvOperationExecutor reads right
 * after the operation runs: a success stores the response, a failure stores the throwable, and
 * progress is ignored.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;

public class DvOperationExecutor$VaultLCCCallback implements LCCCallback {

    public LCCResponse lccResponse;
    public Throwable throwable;

    @Override
    public void onFailure(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public void onSuccess(LCCResponse lccResponse) {
        this.lccResponse = lccResponse;
    }

    @Override
    public void onProgress(long done, long total) {
        //Noop
    }
}
