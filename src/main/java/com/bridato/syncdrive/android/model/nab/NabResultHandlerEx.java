package com.bridato.syncdrive.android.model.nab;

/**
 * A NabResultHandler that is also told how a long contacts operation (e.g. the SIM import) goes:
 * progress of progressMax, with a line of text for the user.
 */
public interface NabResultHandlerEx extends NabResultHandler {
    void onNabCallProgress(long progress, long progressMax, String progressMessage);
}
