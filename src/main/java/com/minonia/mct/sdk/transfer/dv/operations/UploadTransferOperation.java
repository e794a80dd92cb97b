package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

/**
 * TransferOperation that uploads a local file through a CreateSingleFileOperation, built anew for
 * each attempt.
 */
public class UploadTransferOperation extends TransferOperation {

    private volatile CreateFileOperation fileOperation;

    public UploadTransferOperation(Log log, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
        super(log, configuration, authHelper, api);
    }

    @Override
    protected final Object doTransfer(File file, RemoteStorageManager.TransferCallback callback) {
        fileOperation = new CreateSingleFileOperation(file, callback, log, configuration, authHelper, api);
        return fileOperation.execute();
    }

    /**
     * Must run after doTransfer, because it reads the operation of the last attempt.
     */
    @Override
    protected final File extractFile(Object remoteFile) {
        return fileOperation.parseResult(remoteFile);
    }

    @Override
    public final void cancel() {
        CreateFileOperation operation = fileOperation;
        if (operation != null) {
            operation.cancel();
        }
    }
}
