package com.minonia.mct.sdk.interfaces;

import com.minonia.mct.sdk.transfer.ProgressInfo;

/**
 * Progress of an extraction, a restore of settings or a cloud download. The labelled forms name
 * the category (for example "contacts.sync") the event belongs to.
 */
public interface ContentProgress {

    void onProgress(ProgressInfo progressInfo);

    void onError(Exception e);

    void onComplete();

    void onProgress(String label, ProgressInfo progressInfo);

    void onError(String label, Exception e);

    void onComplete(String label, long count);

    /**
     * One step of the work is done.
     */
    void onStep();
}
