package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

/**
 * Base class for file creation operations. Isolate common behavior.
 */
public abstract class CreateFileOperation {
    private static final boolean LOCAL_DEBUG = false;

    private static final String TAG = CreateFileOperation.class.getSimpleName();

    protected final PDFileItem mFile;

    /**
     * Set by cancel() and read by the upload loop between chunks; volatile so that a write from
     * another thread is seen by that loop.
     */
    protected volatile boolean mCancelled = false;

    protected final Log mLog;

    protected final DvConfiguration mDvConfiguration;

    protected final CloudAuthHelper mCloudAuthHelper;

    protected final DvApi mDvApi;

    /**
     * One instance is reused for every report of this operation. Subclasses set the total before
     * the first report, and callOnProgress only updates the bytes transferred.
     */
    protected StorageProgressInfo mProgressInfo = new StorageProgressInfo();

    private final String mOperationId;

    protected final IAccessInfo mAccessInfo;

    /**
     * Held weakly so this operation does not keep the callback alive. Subclasses set the field
     * itself to null once a transfer ends, which stops all later progress reports.
     */
    protected WeakReference<IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem>> mCurrentTransferCallback = null;

    /**
     * Constructor.
     * 
     * @param file The file to create in the cloud.
     * @param callback The callback to call with progress information or completion status.
     * @param log The log object to log debug traces.
     * @param dvConfiguration The configuration object describing the environment to use.
     * @param cloudAuthHelper The authentication helper to request authentication tokens.
     */
    public CreateFileOperation(final PDFileItem file,
                               final IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
                               final Log log,
                               final DvConfiguration dvConfiguration,
                               final CloudAuthHelper cloudAuthHelper,
                               final DvApi api,
                               final String operationId,
                               final IAccessInfo accessInfo) {
        mFile = file;
        mLog = log;
        mDvConfiguration = dvConfiguration;
        mCloudAuthHelper = cloudAuthHelper;
        mDvApi = api;
        mCurrentTransferCallback = new WeakReference<IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem>>(callback);
        mOperationId = operationId;
        mAccessInfo = accessInfo;
    }

    /**
     * Execute the operation.
     * 
     * @return Whatever operation is required to be signalled to the caller.
     */
    public abstract Object execute() throws AuthenticationException, PDStorageManagerException;

    /**
     * Cancel an in-progress execution operation.
     */
    public abstract void cancel();

    /**
     * Map the response to an item.
     * 
     * @param response The object as returned by the <code>execute</code> method.
     * @return An item describing the returned file in the cloud.
     */
    public abstract PDFileItem toFile(Object response);

    /**
     * *** You must null mCurrentTransferCallback BEFORE calling this method if you do not intend to call some further
     * callback. ***
     * 
     * Notify the callback involved that progress of some transfer has taken place.
     * 
     * @param file The file involved in the progress report
     * @param transferred The number of byte transferred so far.
     */
    protected void callOnProgress(final PDFileItem file, final long transferred) {
        // There is no callback if the field was cleared or the referent was collected. Either way,
        // no notification is sent.
        IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> callback =
                (mCurrentTransferCallback == null ? null : mCurrentTransferCallback.get());

        // With a null file, even the byte count is left unchanged.
        if (null != file) {
            mProgressInfo.setBytesTransferred(transferred);
            if (null != callback) {
                callback.onProgress(mOperationId, file.getKey(), mProgressInfo);
            }
        }
    }
}
