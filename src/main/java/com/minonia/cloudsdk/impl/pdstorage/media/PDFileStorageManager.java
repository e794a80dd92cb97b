/*
 * Runs file operations against a storage repository as background tasks. Each public operation
 * does any up-front validation, hands a task to startNewTask and returns the operation id it gives
 * back. Inside each task, checkEnvironment runs first. A controller from
 * PDStorageControllerFactory then does the storage work, and any PDStorageManagerException is
 * logged and sent to an onError callback. Every task calls removeTask in a finally block, so both
 * success and failure release the operation entry. replace and move throw ERR_NOT_IMPLEMENTED at
 * once instead of starting a task.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStreamCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDStorageContentCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;

import java.io.File;

public class PDFileStorageManager
        extends BPDStorageManager<IPDFileKey, IPDFileItem, IPDMediaKey, IPDStoragePreferences, IPDStorageCallback<IPDFileKey, IPDFileItem>, IPDStorageResumeCallback<IPDFileKey, IPDFileItem>>
        implements IPDFileStorageManager {

    private static final String TAG = "PDFileStorageManager";

    /**
     * Constructs through the base class, then passes the context and repository id to init, which
     * delegates straight to the base init.
     */
    public PDFileStorageManager(Context context, String idRepository) {
        super();
        init(context, idRepository);
    }

    @Override
    public void close() {

        super.close();

    }

    @Override
    protected void init(Context context, String idRepository) {
        super.init(context, idRepository);
    }

    @Override
    protected String getOpsStoreName() {
        // Returned verbatim as the store name used by the base class; any change to the exact
        // spelling yields a different name.
        return "OPS_STORE_PDFileStorageManagerr";
    }

    @Override
    public String retrieveStream(final IPDFileKey key, final IPDStreamCallback<IPDFileKey> callback) {

        // No storage callback is given to startNewTask here. Errors go to the stream callback
        // directly, and downloadFile receives it in its stream slot with the content slot left
        // null.
        return startNewTask(EPDOperationType.RETRIEVECONTENT, key, null, new BPDManager$OperationTask() {

            @Override
            public void run() {
                try {

                    CloudSDKException e = checkEnvironment();
                    if (e != null) {
                        throw new PDStorageManagerException(e);
                    }

                    // A too-large file raises ERR_FILE_CONTENT_TOO_LARGE before any download
                    // starts and is reported through the catch below.
                    checkFileSize(key);

                    // The key must be a PDFileKey. A ClassCastException is not caught by the
                    // handler below and escapes run, though the finally block still removes the
                    // task.
                    PDStorageControllerFactory.getInstanceController(mContext).downloadFile(getOperationId(), (PDFileKey) key, null, callback, getRepositoryAccessInfo());

                } catch (PDStorageManagerException e) {
                    mLog.e("", e);
                    if (callback != null) {
                        callback.onError(getOperationId(), key, e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }
        });

    }

    /**
     * Checks the size only when sync is enabled and a sync controller exists; a null controller or
     * null file info passes silently. The configured maximum is multiplied by 1024 before
     * comparing. For example, a maximum of 2048 gives a limit of 2,097,152, so an item of size
     * 3,000,000 is rejected.
     */
    final void checkFileSize(IPDFileKey key) throws PDStorageManagerException {
        if (mApiConfigManager.getSyncEnabled()) {
            IPDStorageController controller = PDStorageControllerFactory.getInstanceSyncController(mContext);
            if (controller != null) {
                PDFileItem item = controller.getFileInfo((PDFileKey) key, getRepositoryAccessInfo());

                // Widening to long before multiplying keeps large configured maxima from
                // overflowing int.
                if (item != null && item.getSize() > (((long) mApiConfigManager.getDownloadMaxSize()) * 1024)) {
                    throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_FILE_CONTENT_TOO_LARGE);
                }
            }
        }
    }

    @Override
    public String retrieveContent(final IPDFileKey key, final IPDStorageContentCallback callback) {

        return startNewTask(EPDOperationType.RETRIEVECONTENT, key, null, new BPDManager$OperationTask() {

            @Override
            public void run() {
                try {

                    CloudSDKException e = checkEnvironment();
                    if (e != null) {
                        throw new PDStorageManagerException(e);
                    }

                    checkFileSize(key);

                    IPDStorageController pdstorageController;
                    // A key without a content token is downloaded through the DV controller; a key
                    // with one goes through the standard instance controller.
                    if (key.getContentToken() == null) {
                        pdstorageController = PDStorageControllerFactory.getDVInstanceController(mContext);
                    } else {
                        pdstorageController = PDStorageControllerFactory.getInstanceController(mContext);
                    }

                    // The content callback takes the third slot and the stream slot is null, the
                    // reverse of retrieveStream.
                    pdstorageController.downloadFile(getOperationId(), (PDFileKey) key, callback, null, getRepositoryAccessInfo());

                } catch (PDStorageManagerException e) {
                    mLog.e("", e);
                    if (callback != null) {
                        callback.onError(getOperationId(), key, e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }
        });

    }

    @Override
    public String retrieve(final IPDFileKey key, final IPDStorageCallback<IPDFileKey, IPDFileItem> callback) {

        // Unlike the two download methods, the callback is given to startNewTask, and progress is
        // reported through the mPDStorageCallback field.
        return startNewTask(EPDOperationType.RETRIEVE, key, callback, new BPDManager$OperationTask() {

            @Override
            public void run() {
                try {

                    CloudSDKException e = checkEnvironment();
                    if (e != null) {
                        throw new PDStorageManagerException(e);
                    }

                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), key);
                    }

                    PDFileItem result;
                    // A null id marks a key for a local file, which is answered from the
                    // filesystem without any controller.
                    if (((PDFileKey) key).getId() == null) {// it's a local file
                        File file = new File(key.getPath());

                        if (file.exists()) {
                            // The item is built from the key: its size comes from file.length(),
                            // and both the local path and the name are set to the full path.
                            result = new PDFileItem(key);
                            result.setLocalPath(key.getPath());
                            result.setSize(file.length());
                            result.setName(key.getPath());
                            // This branch reports through the callback argument, not
                            // mPDStorageCallback, and makes no null check on it.
                            callback.onEnd(getOperationId(), result);
                        } else {
                            callback.onError(getOperationId(), key, new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_FILENOTFOUND));
                        }

                    } else {
                        // Remote files are looked up through the sync controller. The controller
                        // also receives mPDStorageCallback, and its result, whatever it is, goes
                        // to onEnd.
                        IPDStorageController pdstorageController = PDStorageControllerFactory.getInstanceSyncController(mContext);
                        result = pdstorageController.getFileInfo((PDFileKey) key, mPDStorageCallback, getRepositoryAccessInfo());

                        if (mPDStorageCallback != null) {
                            mPDStorageCallback.onEnd(getOperationId(), result);
                        }
                    }

                } catch (PDStorageManagerException e) {
                    mLog.e("", e);
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), key, e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }
        });

    }

    @Override
    public String create(final IPDFileItem item, final IPDMediaKey key, final IPDStorageCallback<IPDFileKey, IPDFileItem> callback) throws PDStorageManagerException {

        // The parent path is resolved before any task starts, so a bad key throws to the caller
        // instead of reaching a callback.
        final String path;
        if (key != null) {
            // Only a PDFolderKey with a non-empty path is accepted; any other key type gives
            // INVALID_PARAMETER. For example, "photos" becomes "/photos" and "/photos" is kept as
            // is.
            if (key instanceof PDFolderKey) {
                String folderPath = ((PDFolderKey) key).getPath();
                if (TextUtils.isEmpty(folderPath)) {
                    throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
                }
                // the parent path must be absolute
                path = folderPath.startsWith("/") ? folderPath : "/" + folderPath;
            } else {
                throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
            }
        } else {
            // A null key targets the root folder, whose path is "/".
            path = PDFolderKey.getRoot().getPath();
        }

        // The task is registered under the item's own key, so a null item fails here, in the
        // caller's thread.
        return startNewTask(EPDOperationType.CREATE, item.getKey(), callback, new BPDManager$OperationTask() {

            @Override
            public void run() {
                try {
                    CloudSDKException e = checkEnvironment();
                    if (e != null) {
                        throw new PDStorageManagerException(e);
                    }
                    IPDStorageController pdstorageController = PDStorageControllerFactory.getInstanceSyncController(mContext);

                    // check free space...
                    File file = new File(item.getLocalPath());
                    mLog.d("create: file size." + file.length());
                    // The upload limit goes to the local file manager's check as configured,
                    // without the 1024 factor used for downloads.
                    if (!mICloudSDKShareObject.getLocalFileManagerImpl().checkFileSize(file.length(), mCloudSDKConfigurationManager.getApiConfigManager().getUploadMaxSize())) {
                        mLog.e("create: checkFileSize not compliant" + file.length());
                        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_FILE_CONTENT_TOO_LARGE, "the file size is greater than the limit authorized.");
                    }

                    // Write permission is checked only after the size limit, so an oversized file
                    // in a read-only repository reports the size error.
                    if (!checkWritePermission()) {
                        mLog.e("create: bad permission for repository " + mIDRepository);
                        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_PERMISSION_DENIED, "you don't have the permission to create a new file in the repository " + mIDRepository);
                    }

                    // An empty repository id or "1" uses the account storage info, taking the
                    // cached copy first and fetching only if it is absent. If both are null, the
                    // space check is skipped. For example, 500 available against an 800-byte file
                    // throws.
                    if (TextUtils.isEmpty(mIDRepository) || mIDRepository.equalsIgnoreCase("1")) {
                        StorageInfo storageInfo = pdstorageController.getCachedStorageInfo();
                        if (storageInfo == null) {
                            storageInfo = pdstorageController.getStorageInfo(getRepositoryAccessInfo());
                        }
                        if (storageInfo != null && storageInfo.getAvailable() < file.length()) {
                            mLog.e("create: getCachedStorageInfo not compliant: " + storageInfo.getAvailable() + " file2.length() " + file.length());
                            throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_FILE_CONTENT_TOO_LARGE, "the file size (" + file.length() + " B) is greater than the available space (" + storageInfo.getAvailable() + " B).");
                        }
                    } else {
                        // For other repositories, only shared ones are checked. A negative
                        // free-space value skips the check, and the int result is widened to
                        // compare with the long file length.
                        AccessInfoImpl info = (AccessInfoImpl) getRepositoryAccessInfo();
                        if ((info != null) && (info.getShared())) {
                            mLog.e("create: check file for share repo : " + mIDRepository);
                            int freeSpace = pdstorageController.getRepositoryFreeSpace(info);

                            if ((freeSpace >= 0) && (freeSpace < file.length())) {
                                mLog.e("create: checkFileSize not compliant" + file.length());
                                throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_FILE_CONTENT_TOO_LARGE, "the file size is greater than the limit authorized.");
                            }
                        }
                    }

                    // Hidden items are created through the OSG controller and skip the MIME-type
                    // fill below.
                    if (((PDFileItem) item).isHidden()) {
                        IPDStorageController pdstorageOSGController = PDStorageControllerFactory.getOSGInstanceController(mContext);
                        pdstorageOSGController.createFile(getOperationId(), (PDFileItem) item, path, mPDStorageCallback, getRepositoryAccessInfo());

                    } else {
                        // An empty MIME type is inferred from the local file before creation; the
                        // item is changed in place.
                        if (TextUtils.isEmpty(((PDFileItem) item).getMimeType())) {
                            ((PDFileItem) item).setMimeType(mApiConfigManager.getContentType(new File(item.getLocalPath())));
                        }
                        pdstorageController.createFile(getOperationId(), (PDFileItem) item, path, mPDStorageCallback, getRepositoryAccessInfo());
                    }

                } catch (PDStorageManagerException e) {
                    mLog.e("", e);
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), item.getKey(), e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }
        });
    }

    @Override
    public String replace(IPDFileItem item, IPDStorageCallback<IPDFileKey, IPDFileItem> callback) throws PDStorageManagerException {
        // Fails synchronously: no task is started and the callback is never called.
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String expunge(final IPDFileKey key, final IPDStorageCallback<IPDFileKey, IPDFileItem> callback) {
        // Delete runs through the sync controller after the environment and permission checks.
        return startNewTask(EPDOperationType.EXPUNGE, key, callback, new BPDManager$OperationTask() {

            @Override
            public void run() {
                try {

                    CloudSDKException e = checkEnvironment();
                    if (e != null) {
                        throw new PDStorageManagerException(e);
                    }

                    if (mPDStorageCallback != null) {
                        // onStart is sent before the permission check, so a denied delete produces
                        // onStart followed by onError.
                        mPDStorageCallback.onStart(getOperationId(), key);
                    }

                    if (!checkWritePermission()) {
                        mLog.e("create: bad permission for repository " + mIDRepository);
                        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_PERMISSION_DENIED, "you don't have the permission to delete files in the repository " + mIDRepository);
                    }

                    IPDStorageController pdstorageController = PDStorageControllerFactory.getInstanceSyncController(mContext);
                    pdstorageController.deleteFile((PDFileKey) key, mPDStorageCallback, getRepositoryAccessInfo());

                    if (mPDStorageCallback != null) {
                        // The item sent to onEnd is built from the key alone and carries none of
                        // the deleted file's details.
                        mPDStorageCallback.onEnd(getOperationId(), new PDFileItem(key));
                    }

                } catch (PDStorageManagerException e) {
                    mLog.e("", e);
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), key, e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }
        });
    }

    @Override
    public String resume(String operationId, IPDStorageResumeCallback<IPDFileKey, IPDFileItem> resumeCallback) throws PDStorageManagerException {
        // Delegates to the base resume with true as its third argument.
        return resume(operationId, resumeCallback, true);
    }

    @Override
    public String move(IPDFileKey key, IPDFileKey recipient, IPDStorageCallback<IPDFileKey, IPDFileItem> callback) throws PDStorageManagerException {
        // Like replace, this throws at once without starting a task.
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public IPDFileItem createItem(File file, String mimeType, long creationDate) {
        // Builds a detached item from the file and MIME type; nothing is stored until it is passed
        // to create.
        PDFileItem item = new PDFileItem(file, mimeType);
        item.setCreationDate(creationDate);
        return item;
    }

}
