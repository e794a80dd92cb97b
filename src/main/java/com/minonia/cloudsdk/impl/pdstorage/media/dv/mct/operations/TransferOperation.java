/*
 * Runs one file transfer, retries once on an authentication failure, and reports start, error and
 * end to an optional callback. transferFile first calls initTransfer, which stores the callback
 * weakly, sends onStart and fetches auth info. It then calls the subclass's startTransfer with the
 * current access token and converts a non-null result with convertResultToFile. mIsTransferring is
 * volatile and true only while startTransfer runs. A null result, or a failed retry, ends in
 * onError and a PDStorageManagerException.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.net.Uri;

import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread$IPausedData;
import com.minonia.cloudsdk.impl.pdstorage.media.IPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.cloudsdk.utils.perf.PerformanceMeter;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

public abstract class TransferOperation<K extends IPDFileKey, T extends IPDFileItem> implements IPausableOperation {

    protected static final String TAG = "TransferOperation";
    protected final CloudAuthHelper mCloudAuthHelper;
    protected final Log mLog;
    protected final DvConfiguration mDvConfiguration;
    protected final DvApi mDvApi;
    protected String mOperationId;
    protected IAccessInfo mAccessInfo;
    protected StorageProgressInfo mProgressInfo = new StorageProgressInfo();
    protected volatile boolean mIsTransferring = false;

    /**
     * Held weakly so the operation does not keep the caller's callback alive; null when no
     * callback was given.
     */
    protected WeakReference<IPDStorageCallback<IPDFileKey, IPDFileItem>> mCurrentTransferCallback = null;

    public TransferOperation(Log log, DvConfiguration dvConfiguration, CloudAuthHelper cloudAuthHelper,
                             DvApi restApi, String operationId, IAccessInfo accessInfo) {

        mLog = log;
        mDvConfiguration = dvConfiguration;
        mCloudAuthHelper = cloudAuthHelper;
        mDvApi = restApi;
        mOperationId = operationId;
        mAccessInfo = accessInfo;
    }

    protected abstract PDFileItem convertResultToFile(Object object);

    protected abstract Object startTransfer(PDFileItem fileItem, IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
                                String ssoToken) throws AuthenticationException;

    public PDFileItem transferFile(PDFileItem item, String taskTag, IPDStorageCallback<IPDFileKey, IPDFileItem> callback) throws PDStorageManagerException {

        boolean result = false;

        // The name, or the local path when there is no name, is parsed as a URI, and its last
        // segment labels the performance measurement, e.g. "/sdcard/a.jpg" gives "a.jpg".
        String name = item.getName() != null ? item.getName() : item.getLocalPath();
        String fileName = Uri.parse(name).getLastPathSegment();
        PerformanceMeter meter = new PerformanceMeter(mLog, taskTag + ": " + fileName, mOperationId);
        initTransfer(item, callback);
        meter.onTaskStart();
        meter.onSubtaskStart();

        Object response = null;
        try {
            mIsTransferring = true;
            response = startTransfer(item, callback, mAccessInfo.getAccessToken());
            result = response != null;
        } catch (AuthenticationException exception) {
            // refresh the credentials and try once more
            mCloudAuthHelper.getAuthInfo(mAccessInfo.getId(), true);
            try {
                response = startTransfer(item, callback, mAccessInfo.getAccessToken());
                result = response != null;
            } catch (Exception e) {
                result = false;
            }
        } finally {
            // Cleared whether the transfer succeeded, failed or threw.
            mIsTransferring = false;
        }
        PDFileItem fileResult = null;
        if (!result) {
            // callOnErrorAndThrow always throws, so the code below runs only when fileResult has
            // been set.
            callOnErrorAndThrow(item, new PDStorageManagerException("Could not transfer file"), callback);
        } else {
            fileResult = convertResultToFile(response);
        }

        meter.onSubtaskEnd("transfer", fileResult.getSize());
        meter.onTaskEnd();

        // onEnd goes to the callback argument directly, not through the weak reference.
        if (callback != null) {
            callback.onEnd(mOperationId, fileResult);
        }

        return fileResult;
    }

    void initTransfer(PDFileItem item, IPDStorageCallback<IPDFileKey, IPDFileItem> callback) {
        if (callback != null) {
            mCurrentTransferCallback = new WeakReference<IPDStorageCallback<IPDFileKey, IPDFileItem>>(callback);
            callback.onStart(mOperationId, item.getKey());
        } else {
            mCurrentTransferCallback = null;
        }
        // Fetches auth info without forcing a refresh before the first attempt.
        mCloudAuthHelper.getAuthInfo(mAccessInfo.getId(), false);
    }

    private void callOnErrorAndThrow(PDFileItem item, PDStorageManagerException e, IPDStorageCallback<IPDFileKey, IPDFileItem> callback)
            throws PDStorageManagerException {
        if (callback != null) {
            callback.onError(mOperationId, item.getKey(), e);
        }

        throw e;
    }

    public static IPausableOperation newFromPausedData(BPDManager$BPDOperationThread$IPausedData pausedData) {
        // Returns the paused data itself when it is a TransferOperation, and null otherwise.
        return pausedData != null && pausedData instanceof TransferOperation ? (TransferOperation<?, ?>) pausedData : null;
    }

}
