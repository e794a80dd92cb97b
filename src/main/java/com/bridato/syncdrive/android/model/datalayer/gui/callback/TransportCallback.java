package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.minonia.storage.file.Status;

/**
 * Told how an upload goes: its progress, and that it failed.
 */
public interface TransportCallback {

    void updateProgress(Status status);

    void onUploadFailed();
}
