package com.bridato.lcc;

/**
 * Receives the outcome of an LCCOperation: a response, a failure, or progress of a transfer.
 */
public interface LCCCallback {

    void onSuccess(LCCResponse response);

    void onFailure(Throwable throwable);

    void onProgress(long done, long total);
}
