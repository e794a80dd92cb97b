/*
 * Manages folders in a cloud repository: it creates and deletes folders, lists a folder's contents
 * page by page, and copies files into a folder. Each operation builds an OperationTask and starts
 * it through startNewTask, and the caller gets back the id that startNewTask returns. Inside every
 * task the order is the same: check the environment, report onStart, check write permission where
 * needed, call a storage controller from PDStorageControllerFactory, report onEnd or onError, and
 * finally call removeTask with the operation id. Paging works through the operation list:
 * retrieveNextContent finds the operation registered under an id in mOperationList and requests
 * the following page with that operation's folder key.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.utils.DeviceDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Storage manager for folder keys and items that also serves as the IPageScrolling for the
 * paginated lists it builds, so those lists can lead back to retrieveNextContent.
 */
public class PDFolderStorageManager extends BPDStorageManager<IPDFolderKey, IPDFolderItem, IPDMediaKey, IPDStoragePreferences, IPDStorageManager.IPDStorageCallback<IPDFolderKey, IPDFolderItem>, IPDStorageManager.IPDStorageResumeCallback<IPDFolderKey, IPDFolderItem>> implements IPDFolderStorageManager, IPageScrolling<IPDFolderKey, IPDFolderItem> {
    private static final String TAG = "PDFolderStorageManager";

    /**
     * Setup of the context and repository id is left to init in the base class, called right after
     * the superclass constructor.
     */
    public PDFolderStorageManager(Context context, String idRepository) {
        super();
        init(context, idRepository);
    }

    public void close() {
        super.close();
    }

    /**
     * Fixed store name that this subclass hands to the base class, distinct from the names other
     * managers use.
     */
    protected String getOpsStoreName() {
        return "OPS_STORE_PDFolderStorageManager";
    }

    /**
     * Returns null when there is no config manager or its download folder is empty, so callers
     * must handle a missing default.
     */
    public IPDFolderKey getDefaultFolder() {
        if (mApiConfigManager == null || TextUtils.isEmpty(mApiConfigManager.getDownloadFolder())) {
            return null;
        }
        // The configured folder name gets a leading slash, so a download folder "Downloads"
        // becomes the key "/Downloads".
        return new PDFolderKey("/" + mApiConfigManager.getDownloadFolder());
    }

    public IPDFolderKey getDeviceFolderKey() {
        // Builds a top-level key from the device name as DeviceDetails reports it, so each device
        // maps to a "/<name>" folder.
        return new PDFolderKey("/" + new DeviceDetails(mContext, mLog, null).getName());
    }

    /**
     * A null folder key means the repository root.
     */
    public String retrieveContentList(IPDFolderKey folderKey, String order, int pageSize, String filter, IPDBrowsableCallback<IPDFolderKey, IPDFolderItem> callback) {
        if (folderKey == null) {
            folderKey = PDFolderKey.getRoot();
        }
        // Always asks for page index 1, so pages are numbered from 1, and no paginated callback is
        // given because results go only to the browse callback.
        return retrieveContentList((PDFolderKey) folderKey, order, pageSize, 1, filter, callback, null);
    }

    public String retrieve(IPDFolderKey folderKey, IPDStorageCallback<IPDFolderKey, IPDFolderItem> callback) throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    public String create(final IPDFolderItem folderItem, IPDMediaKey parentKey, final IPDStorageCallback<IPDFolderKey, IPDFolderItem> callback) {
        // A null parent means the root; a non-null parentKey must be an IPDFolderKey, or the cast
        // fails on the calling thread before any task starts.
        final IPDFolderKey parentFolderKey = parentKey != null ? (IPDFolderKey) parentKey : PDFolderKey.getRoot();
        BPDManager$OperationTask createTask = new BPDManager$OperationTask() {
            public void run() {
                try {
                    // Runs on the task thread, so a bad environment is reported through onError,
                    // not thrown to the caller.
                    CloudSDKException checkEnvironment = checkEnvironment();
                    if (checkEnvironment != null) {
                        throw new PDStorageManagerException(checkEnvironment);
                    }
                    // Progress goes to mPDStorageCallback, not to the callback parameter directly;
                    // that parameter reaches the base class only through startNewTask.
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), folderItem.getKey());
                    }
                    if (checkWritePermission()) {
                        IPDStorageController instanceSyncController = PDStorageControllerFactory.getInstanceSyncController(mContext);
                        // The sync controller creates the folder under parentFolderKey and returns
                        // the created item, or null when nothing was created.
                        PDFolderItem createdItem = instanceSyncController.createFolder((PDFolderItem) folderItem, parentFolderKey, mPDStorageCallback, getRepositoryAccessInfo());
                        if (mPDStorageCallback != null) {
                            // A null result from createFolder is reported as INVALID_PARAMETER
                            // against the requested item's key.
                            if (createdItem != null) {
                                mPDStorageCallback.onEnd(getOperationId(), createdItem);
                            } else {
                                mPDStorageCallback.onError(getOperationId(), folderItem.getKey(), new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
                            }
                        }
                    } else {
                        throw new PDStorageManagerException(ErrorCode.ERR_PERMISSION_DENIED, "you don't have the permission to create a new folder in the repository " + mIDRepository);
                    }
                } catch (PDStorageManagerException e) {
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), folderItem.getKey(), e);
                    }
                } finally {
                    // Runs on success, on a reported error, and on any other exception, so the
                    // operation is always deregistered once the task ends.
                    removeTask(getOperationId());
                }
            }
        };
        // The task is registered under the key of the item to create, and the id returned here is
        // the one passed to every callback.
        return startNewTask(EPDOperationType.CREATE, folderItem.getKey(), callback, createTask);
    }

    public String replace(IPDFolderItem folderItem, IPDStorageCallback<IPDFolderKey, IPDFolderItem> callback) throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    public String expunge(IPDFolderKey key, IPDStorageCallback<IPDFolderKey, IPDFolderItem> callback) {
        // A null key falls back to the root folder inside the task.
        final IPDFolderKey folderKey = key != null ? key : PDFolderKey.getRoot();
        BPDManager$OperationTask expungeTask = new BPDManager$OperationTask() {
            public void run() {
                try {
                    CloudSDKException checkEnvironment = checkEnvironment();
                    if (checkEnvironment != null) {
                        throw new PDStorageManagerException(checkEnvironment);
                    }
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), folderKey);
                    }
                    if (checkWritePermission()) {
                        IPDStorageController instanceSyncController = PDStorageControllerFactory.getInstanceSyncController(mContext);
                        // deleteFolder's return value is not used; if it throws a
                        // PDStorageManagerException, the catch below reports onError instead of
                        // onEnd.
                        instanceSyncController.deleteFolder((PDFolderKey) folderKey, mPDStorageCallback, getRepositoryAccessInfo());
                        if (mPDStorageCallback != null) {
                            // Success is reported with an item built from the deleted key alone,
                            // since the delete call yields no item.
                            mPDStorageCallback.onEnd(getOperationId(), new PDFolderItem(folderKey));
                        }
                    } else {
                        throw new PDStorageManagerException(ErrorCode.ERR_PERMISSION_DENIED, "you don't have the permission to delete folders in the repository " + mIDRepository);
                    }
                } catch (PDStorageManagerException e) {
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), folderKey, e);
                    }
                } finally {
                    // Deregisters the operation whatever the outcome, as in create.
                    removeTask(getOperationId());
                }
            }
        };
        return startNewTask(EPDOperationType.EXPUNGE, key, callback, expungeTask);
    }

    public void pause(String operationId) throws PDStorageManagerException {
        // Pause goes straight to the base class with no callback.
        pauseTask(operationId, null);
    }

    public String resume(String operationId, IPDStorageResumeCallback<IPDFolderKey, IPDFolderItem> resumeCallback) throws PDStorageManagerException {
        // Resume goes to the base class overload, passing the caller's resume callback along with
        // a fixed flag.
        return resume(operationId, resumeCallback, true);
    }

    public String add(IPDMediaKey mediaKey, IPDMediaKey folderKey, IPDStorageCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback) throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    public String remove(IPDMediaKey mediaKey, IPDMediaKey folderKey, IPDStorageCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback) throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    private String retrieveContentList(final PDFolderKey folderKey, final String order, final int pageSize, final int pageIndex, final String filter, final IPDBrowsableCallback<IPDFolderKey, IPDFolderItem> callback, final IPDPaginatedListCallback paginatedCallback) {
        // No callback is given to startNewTask; the browse callback and the paginated callback are
        // captured by the task and called directly.
        return startNewTask(EPDOperationType.RETRIEVECONTENTLIST, folderKey, null, new BPDManager$OperationTask() {
            public void run() {
                try {
                    CloudSDKException checkEnvironment = checkEnvironment();
                    if (checkEnvironment != null) {
                        throw new PDStorageManagerException(checkEnvironment);
                    }
                    if (callback != null) {
                        callback.onStart(getOperationId(), folderKey);
                    }
                    // The item starts as a bare wrapper around the key, and getFolder is then
                    // called to fill it with the requested page.
                    PDFolderItem folderItem = new PDFolderItem(folderKey);
                    IPDStorageController instanceController = PDStorageControllerFactory.getInstanceController(mContext);
                    // The count returned by getFolder is stored as the total number of items
                    // across all pages, not just this page.
                    int totalCount = instanceController.getFolder(null, folderItem, order, pageSize, pageIndex, filter, getRepositoryAccessInfo());
                    // The list is built from the filled item and tagged with the page index that
                    // was requested.
                    PaginatedListImpl paginatedList = createPaginatedList(folderItem, pageIndex);
                    paginatedList.setTotalItems(totalCount);
                    // Page count is the ceiling of totalCount / pageSize. For example, 25 items with
                    // page size 10 give 2 full pages plus 1 partial, so 3. The page size must be
                    // greater than zero once totalCount is positive.
                    if (totalCount > 0) {
                        // round up to whole pages
                        int fullPages = totalCount / pageSize;
                        paginatedList.setTotalPages(fullPages + (totalCount % pageSize > 0 ? 1 : 0));
                    } else {
                        paginatedList.setTotalPages(0);
                    }
                    paginatedList.setPagesSize(pageSize);
                    // Hands the list this manager and the operation id, which is the id
                    // retrieveNextContent later uses to look up the folder key.
                    paginatedList.setIPageScrolling(PDFolderStorageManager.this, getOperationId());
                    // Both the browse callback and the paginated callback may be set; each one
                    // present is told about the same list.
                    if (callback != null) {
                        callback.onEnd(getOperationId(), folderKey, paginatedList);
                    }
                    if (paginatedCallback != null) {
                        paginatedCallback.onSuccess(paginatedList);
                    }
                } catch (PDStorageManagerException e) {
                    // Storage errors are wrapped in PDBrowsableManagerException for both
                    // callbacks, and each callback gets its own wrapper instance.
                    if (callback != null) {
                        callback.onError(getOperationId(), folderKey, new PDBrowsableManagerException(e));
                    }
                    if (paginatedCallback != null) {
                        paginatedCallback.onError(new PDBrowsableManagerException(e));
                    }
                } finally {
                    // The operation is removed here once the page is delivered or has failed.
                    removeTask(getOperationId());
                }
            }
        });
    }

    public String retrieveNextContent(String operationId, int pageSize, IPage currentPage, IPDPaginatedListCallback callback) {
        // Looks up a live operation by id; if it has already been removed, the lookup is null and
        // no request is made.
        BPDManager$BPDOperationThread operationThread = mOperationList.get(operationId);
        if (operationThread != null) {
            // The next page reuses the folder key registered under this operation id and asks for
            // the current page index plus one. The two string arguments of the first request are
            // not carried over and go as null. Returns null when no operation is registered under
            // operationId.
            return retrieveContentList((PDFolderKey) operationThread.getPDKey(), null, pageSize, currentPage.getIndex() + 1, null, null, callback);
        }
        return null;
    }

    /**
     * Returns null when no access info exists for this manager's repository; otherwise it returns
     * an item keyed by path and tagged with that repository's name.
     */
    public IPDFolderItem createItem(String path) {
        IAccessInfo repositoryAccessInfo = getRepositoryAccessInfo();
        PDFolderItem folderItem = null;
        if (repositoryAccessInfo != null) {
            folderItem = new PDFolderItem(new PDFolderKey(path));
            folderItem.setRepository(((AccessInfoImpl) repositoryAccessInfo).getRepositoryName());
        }
        return folderItem;
    }

    public IPDFolderItem createItem(String path, Map<String, String> clientAttributes) {
        IAccessInfo repositoryAccessInfo = getRepositoryAccessInfo();
        PDFolderItem folderItem = null;
        if (repositoryAccessInfo != null) {
            folderItem = new PDFolderItem(new PDFolderKey(path));
            // Same as the single-argument form, but the client attributes map is attached before
            // the repository name is set.
            folderItem.setClientAttributes(clientAttributes);
            folderItem.setRepository(((AccessInfoImpl) repositoryAccessInfo).getRepositoryName());
        }
        return folderItem;
    }

    @NonNull
    public IPDFolderKey createFolderKey(@NonNull String repositoryId, @NonNull String path) {
        // Returns null when the authentication manager has no access info for repository
        // repositoryId. The path is used for both key arguments.
        IAccessInfo repositoryAccessInfo = ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).getRepositoryAccessInfo(repositoryId);
        PDFolderKey folderKey = null;
        if (repositoryAccessInfo != null) {
            folderKey = new PDFolderKey(path, path);
            folderKey.setRepository(((AccessInfoImpl) repositoryAccessInfo).getRepositoryName());
        }
        return folderKey;
    }

    @NonNull
    public List<IPDMediaKey> createFileKeys(@NonNull IPDRepositoryKey repositoryKey, @NonNull List<String> paths) {
        // Builds one key per path, in the same order. An empty list gives an empty result and
        // duplicate paths give duplicate keys. Each key uses the path for both constructor
        // arguments and takes its repository name from repositoryKey.
        List<IPDMediaKey> fileKeys = new ArrayList<>(paths.size());
        for (String path : paths) {
            PDFileKey fileKey = new PDFileKey(path, path);
            fileKey.setRepository(repositoryKey.getName());
            fileKeys.add(fileKey);
        }
        return fileKeys;
    }

    /**
     * Validates its arguments on the caller's thread and does the copy on a task. Each media key
     * is copied into folderKey, and with a shared repository the total file size is checked
     * against free space first.
     */
    @Nullable
    public String copy(@NonNull final IPDFolderKey folderKey, @NonNull final List<IPDMediaKey> mediaKeys, @Nullable final IPDStorageCallback<IPDFolderKey, IPDMediaItem<IPDFolderKey>> callback) throws PDStorageManagerException {
        // With a callback, a null argument is reported through onError with a null operation id
        // and key, and null is returned; without one, the same error is thrown.
        if (folderKey == null || mediaKeys == null) {
            if (callback != null) {
                callback.onError(null, null, new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
                return null;
            } else {
                throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
            }
        }
        // The task is registered under the target folder key, and no callback is passed to
        // startNewTask; the captured callback is used instead.
        return startNewTask(EPDOperationType.COPY, folderKey, null, new BPDManager$OperationTask() {
            public void run() {
                try {
                    CloudSDKException checkEnvironment = checkEnvironment();
                    if (checkEnvironment != null) {
                        throw new PDStorageManagerException(checkEnvironment);
                    }
                    if (callback != null) {
                        callback.onStart(getOperationId(), folderKey);
                    }
                    // The sync controller is obtained before the permission check because both the
                    // size check and the copy use it.
                    IPDStorageController instanceSyncController = PDStorageControllerFactory.getInstanceSyncController(mContext);
                    if (checkWritePermission()) {
                        // The space check is skipped when the repository id is empty or equals "1"
                        // (compared ignoring case).
                        if (!(mediaKeys == null || TextUtils.isEmpty(mIDRepository) || mIDRepository.equalsIgnoreCase("1"))) {
                            AccessInfoImpl accessInfo = (AccessInfoImpl) CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getAccessInfo(mIDRepository);
                            // a shared repository must have room for all the files to copy
                            if (accessInfo != null && accessInfo.getShared()) {
                                // Total size of all files to copy, compared in bytes with the free
                                // space returned on the next line.
                                int filesSize = instanceSyncController.getFilesSize(mediaKeys);
                                int repositoryFreeSpace = instanceSyncController.getRepositoryFreeSpace(accessInfo);
                                // A negative free space turns the check off. For example, free
                                // space 500 with files totalling 800 fails, while free space -1
                                // lets the copy go ahead.
                                if (repositoryFreeSpace >= 0 && repositoryFreeSpace < filesSize) {
                                    throw new PDStorageManagerException(ErrorCode.ERR_FILE_CONTENT_TOO_LARGE, "the total size of the files to copy (" + filesSize + " B) is greater than the repository available size (" + repositoryFreeSpace + " B).");
                                }
                            }
                        }
                        // copyFile also receives the operation id and the callback, and onEnd
                        // follows only if it returns without throwing.
                        instanceSyncController.copyFile(getOperationId(), folderKey, mediaKeys, callback, getRepositoryAccessInfo());
                        if (callback != null) {
                            // Success is reported with an item built from the target folder key,
                            // not the copied files.
                            callback.onEnd(getOperationId(), new PDFolderItem(folderKey));
                        }
                    } else {
                        throw new PDStorageManagerException(ErrorCode.ERR_PERMISSION_DENIED, "you don't have the permission to copy files in the repository " + mIDRepository);
                    }
                } catch (PDStorageManagerException e) {
                    if (callback != null) {
                        // The caught exception is wrapped in a new PDStorageManagerException
                        // before it is passed to onError with the target folder key.
                        callback.onError(getOperationId(), folderKey, new PDStorageManagerException(e));
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }
        });
    }
}
