/*
 * Uploads one file into a fixed parent path by handing each attempt to a
 * CreateSingleFileOperation. startTransfer builds a new one each time, so the retry in
 * transferFile gets a fresh one, and convertResultToFile and cancel act on the latest one. A pause
 * cancels the upload. resume does nothing, and no paused data or state is reported.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread$IPausedData;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OsgPDStorageController$STATE;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

public class UploadTransferOperation extends TransferOperation {

    private final String mParentPath;
    /**
     * The delegate for the current attempt; it is null until startTransfer first runs, and until
     * then cancel has nothing to stop.
     */
    CreateSingleFileOperation fileOperation;

    public UploadTransferOperation(Log log, DvConfiguration dvConfiguration, CloudAuthHelper cloudAuthHelper,
                                   DvApi restApi, String operationId, final String parentPath, IAccessInfo accessInfo) {
        super(log, dvConfiguration, cloudAuthHelper, restApi, operationId, accessInfo);
        mParentPath = parentPath;
    }

    @Override
    public void cancel(CloudSDKException.ErrorCode errorCode) {
        if (fileOperation != null) {
            fileOperation.cancel();
        }
    }

    @Override
    public BPDManager$BPDOperationThread$IPausedData getPausedData() {
        return null;
    }

    @Override
    public OsgPDStorageController$STATE getState() {
        return null;
    }

    @Override
    public void pause(CloudSDKException.ErrorCode errorCode) {
        // A pause is handled as a cancellation, and the given error code is not passed on.
        cancel(CloudSDKException.ErrorCode.ERR_IO);
    }

    @Override
    public void resume() {
    }

    @Override
    protected Object startTransfer(PDFileItem fileItem, IPDStorageCallback callback, String ssoToken) throws AuthenticationException {
        createOperation(fileItem, callback, mOperationId);
        // onStart was already sent once by initTransfer.
        return fileOperation.execute();
    }

    void createOperation(PDFileItem fileItem, IPDStorageCallback callback, String operationId) {
        fileOperation = new CreateSingleFileOperation(fileItem, callback, mLog, mDvConfiguration, mCloudAuthHelper,
                mDvApi, operationId, mParentPath, mAccessInfo);
    }

    @Override
    protected PDFileItem convertResultToFile(Object object) {
        // Relies on startTransfer having run, since fileOperation is created there.
        return fileOperation.toFile(object);
    }
}
