package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.storage.file.Status;

/**
 * Told how a file transfer task goes: its progress and the error that stops it.
 *
 * @param <T> what the task transfers, for example a vault Path
 */
public interface FileTask$Callback<T> {

    void onProgress(Status status);

    void onError(ModelException error);
}
