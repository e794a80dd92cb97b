package com.minonia.mct.sdk.content.extraction.messages;

/**
 * Progress of one message export or import run by MctMessagesUtil.
 */
public interface MctMessagesUtil$ProgressListener {

    /** current messages done out of total. */
    void onProgress(int current, int total);

    /** The run ended; count is the number of messages exported, or saved by an import. */
    void onComplete(int count);

    void onError(Exception e);

    /** The import was cancelled; notSaved is the number of entries not saved, -1 before any was read. */
    void onCancel(int notSaved);
}
