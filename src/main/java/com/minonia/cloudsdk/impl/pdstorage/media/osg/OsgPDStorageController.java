/*
 * Serves OSG uploads and downloads. Each request builds an upload or download operation, records
 * it in the ongoing-operation map under its id, and runs it by calling execute(). The constructor
 * builds the LCC platform and the operation factory from shared SDK objects and creates the local
 * directory for downloaded server files. resume() moves a paused operation to its new id and
 * reattaches its transient parts before running it again.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import android.content.Context;

import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread$IPausedData;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.operations.OSGOperationFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestHelper;

import java.io.File;

public class OsgPDStorageController extends DvPDStorageController {
    private static final String TAG = "OsgPDStorageController";
    final OSGOperationFactory mOsgOperationFactory;
    final HttpRequestHelper mHttpRequestHelper;

    private static final String OPS_STORE_NAME = "OPS_STORE_"
            + OsgPDStorageController.class.getSimpleName();
    private static final String SERVER_FILE_PREFIX = "/server_";
    private final String mLocalDirectory;

    protected static final boolean LOCAL_DEBUG = false;

    public OsgPDStorageController(Context context) {
        super(context);

        ICloudSDKShareObject cloudSDKShareObject = CloudSDKShareObjectImpl
                .getInstance();
        OsgConfiguration osgConfiguration = new OsgConfiguration(
                mApiConfigManager, mLog, cloudSDKShareObject.getClient());
        Platform platform = AndroidPlatformFactory.createPlatform(context,
                osgConfiguration);
        mOsgOperationFactory = new OSGOperationFactory(new OsgPlatform(
                platform, mApiConfigManager, mLog, cloudSDKShareObject.getClient()), osgConfiguration, null,
                null);

        // Trimming the last character of "/server_" gives "/server", so the directory is the
        // hidden download path followed by "osg/server".
        mLocalDirectory = cloudSDKShareObject.getDataStorage().getHiddenPath(TAG, mApiConfigManager.getDownloadFolder()) + "osg" + SERVER_FILE_PREFIX.substring(0, SERVER_FILE_PREFIX.length() - 1); // trim trailing underscore
        final File localDirFile = new File(mLocalDirectory);
        // Created up front; mkdirs also creates missing parents and simply returns false if the
        // directory already exists.
        localDirFile.mkdirs();

        mHttpRequestHelper = cloudSDKShareObject.getHttpRequestHelper();
    }

    public PDFileItem createFile(String operationId, PDFileItem fileItem,
            String sourceFilePath,
            IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> callback,
            IAccessInfo accessInfo) throws PDStorageManagerException {

        // The upload works on a new item built from the caller's key, and only the hidden flag,
        // creation date and MIME type carry over.
        final PDFileItem fileItemReuse = new PDFileItem(fileItem.getKey());
        fileItemReuse.setHidden(fileItem.isHidden());
        fileItemReuse.setCreationDate(fileItem.getCreationDate());
        fileItemReuse.setMimeType(fileItem.getMimeType());
        OsgOperation osgOperation = new OsgUploadOperation(mLog,
                new OsgPDStorageController$OperationManager(this), operationId, fileItemReuse,
                sourceFilePath, callback, accessInfo);
        // Registered before execute so the operation is in the map by its id while it runs.
        synchronized (mOngoingOperations) {
            mOngoingOperations.put(operationId, osgOperation);
        }
        LCCResponse response = osgOperation.execute();

        // A null response from execute means no item is returned.
        return (response != null ? fileItemReuse : null);
    }

    public PDFileItem downloadFile(String operationId, PDFileKey fileKey,
            IPDFileStorageManager.IPDStorageContentCallback contentCallback,
            IPDStorageManager.IPDStreamCallback<IPDFileKey> streamCallback, IAccessInfo accessInfo)
            throws PDStorageManagerException {
        // Downloads always go through the primary repository's access info
        IAccessInfo osg_accessInfo = ((IAuthenticationManagerEx) CloudSDK
                .getInstance().getAuthenticationManager()).getRepositoryAccessInfo("1");
        OsgOperation osgOperation = new OsgDownloadOperation(mLog,
                new OsgPDStorageController$OperationManager(this), operationId, fileKey,
                contentCallback, streamCallback, osg_accessInfo);
        synchronized (mOngoingOperations) {
            mOngoingOperations.put(operationId, osgOperation);
        }
        // The result of execute is discarded and the method always returns null; callers receive
        // data through the callbacks passed in.
        osgOperation.execute();

        return null;
    }

    /**
     * Does nothing unless pausedData is an OsgOperation and a previous operation is given.
     */
    public <K extends IPDKey, T extends IPDItem<K>> void resume(
            String operationId, IPDOperation pdPreviousOperation,
            BPDManager$BPDOperationThread$IPausedData pausedData, IPDStorageManager.IPDStorageResumeCallback<K, T> callback) {
        if ((pausedData == null) || !(pausedData instanceof OsgOperation)
                || (pdPreviousOperation == null)) {
            return;
        }

        OsgOperation osgOperation = (OsgOperation) pausedData;

        try {
            // The map entry moves from the previous operation's id to the new id under one lock.
            synchronized (mOngoingOperations) {
                mOngoingOperations.remove(pdPreviousOperation.getId());
                mOngoingOperations.put(operationId, osgOperation);
            }
            // Transient fields are null after deserialization, so the log, previous operation and
            // operation manager are set first; resume() needs the manager to reload access info.
            osgOperation.mLog = mLog;
            osgOperation._pdPreviousOperation = pdPreviousOperation;
            osgOperation._operationManager = new OsgPDStorageController$OperationManager(this);
            osgOperation._operationId = operationId;
            osgOperation.resetCallback();
            osgOperation._resumeCallback = (IPDStorageManager.IPDStorageResumeCallback<IPDFileKey, IPDFileItem>) (IPDStorageManager.IPDStorageResumeCallback) callback;
            osgOperation.resume();
        } catch (PDStorageManagerException e) {
            // resume failures are ignored
        }
    }

    /**
     * Example: with the directory "<hidden>osg/server", the file "a.jpg" maps to
     * "<hidden>osg/server/server_a.jpg".
     */
    final String createPath(String fileName) {
        return mLocalDirectory + SERVER_FILE_PREFIX + fileName;
    }

}
