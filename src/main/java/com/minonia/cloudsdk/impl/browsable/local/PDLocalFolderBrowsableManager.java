package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.IPDFolderBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;

/**
 * Browsable manager for folders in the local cache.
 */
public class PDLocalFolderBrowsableManager extends BPDLocalBrowsableManager<IPDFolderKey,
        IPDFolderItem> implements IPDFolderBrowsableManager,
        IPageScrolling<IPDFolderKey, IPDFolderItem> {

    // Tag used for logging
    private static final String TAG = "PDLocalFolderBrowsableManager";

    /**
     * @param context - the android context to use
     * @param storeId - a unique string identifier for this store
     */
    public PDLocalFolderBrowsableManager(Context context, String storeId) {
        init(context, storeId);
    }

    public void close() {
        super.close();
    }

    @Override
    protected String getOpsStoreName() {
        // The same naming rule applies, giving "OPS_STORE_PDLocalFolderBrowsableManager".
        return "OPS_STORE_" + TAG;
    }

    @Override
    public String retrieveContentList(final IPDFolderKey pdKey, String language, final int resultLimit,
                                      final String filter,
                                      final IPDBrowsableCallback<IPDFolderKey, IPDFolderItem> callback) {
        // A null key browses the root folder, and the first page has index 1. The language
        // argument is passed on as the sort order of the local query.
        PDFolderKey key = (PDFolderKey) pdKey;
        if (key == null) {
            key = PDFolderKey.getRoot();
        }
        int pageIndex = 1;
        return retrieveContentList(key, language, resultLimit, pageIndex, filter, callback, null);
    }

    @Override
    public String retrieveNextContent(String operationId, int resultLimit, IPage page,
                                      IPDPaginatedListCallback callback) {
        // page must not be null. The new request reuses the key of the original operation, drops
        // order and filter, starts a new operation and notifies only the paginated callback. An
        // unknown operation id returns null.
        BPDManager$BPDOperationThread operationThread = mOperationList.get(operationId);
        if (operationThread != null) {
            PDFolderKey pdKey = (PDFolderKey) operationThread.getPDKey();
            return retrieveContentList(pdKey, null, resultLimit, page.getIndex() + 1, null, null,
                    callback);
        }
        return null;
    }

    /**
     * Query the local cache to get the cached content from the key
     * @param pdKey is key of the folder to get the content list
     * @param order sort order passed to the local query
     * @param resultLimit the number of items a page can contain
     * @param offset index of the page to get
     * @param filter extra filter passed to the local query
     * @param callback to notify
     * @param paginatedCallback to notify when a further page is requested
     * @return operation id to follow events
     */
    private String retrieveContentList(final PDFolderKey pdKey, final String order,
                                         final int resultLimit, final int offset,
                                         final String filter,
                                         final IPDBrowsableManager.IPDBrowsableCallback<IPDFolderKey,
                                                 IPDFolderItem> callback,
                                         final IPDPaginatedListCallback paginatedCallback) {
        // Create a new Operation to do the job
        return startNewTask(EPDOperationType.RETRIEVECONTENTLIST, pdKey, null, new BPDManager$OperationTask() {
            @Override
            public void run() {
                // The finally block removes the operation on every path, including an exception
                // that is not caught here.
                try {
                    // Check the environment
                    CloudSDKException cloudsdkException = checkEnvironment();
                    if (cloudsdkException != null) {
                        throw new PDStorageManagerException(cloudsdkException);
                    }
                    // Notify start
                    if (callback != null) {
                        callback.onStart(getOperationId(), pdKey);
                    }

                    // Get the content of the storage for this key
                    PDFolderItem storageItem = new PDFolderItem(pdKey);

                    // Fill the item from the local cache and get the total item count
                    int totalItems =
                            PDStorageControllerFactory.getInstanceSyncController(mContext)
                                    .getFolder(mIDRepository, storageItem,
                                            order, resultLimit, offset, filter,
                                            getRepositoryAccessInfo());

                    // offset is the page index, not a row offset. The count returned by getFolder
                    // is treated as the total across all pages.
                    PaginatedListImpl<IPDFolderKey, IPDFolderItem> page =
                            createPaginatedList(storageItem, offset);
                    page.setTotalItems(totalItems);
                    if (totalItems > 0) {
                        // Rounds up, so 21 items with resultLimit 10 give 2 + 1 = 3 pages.
                        // resultLimit must be positive once any item exists, or the division
                        // throws.
                        page.setTotalPages((totalItems / resultLimit) +
                                (totalItems % resultLimit > 0 ? 1 : 0));
                    } else {
                        page.setTotalPages(0);
                    }
                    page.setPagesSize(resultLimit);
                    // Lets the page ask this manager for the following pages under this operation
                    // id.
                    page.setIPageScrolling(PDLocalFolderBrowsableManager.this,
                            getOperationId());

                    // Notify end
                    if (callback != null) {
                        callback.onEnd(getOperationId(), pdKey, page);
                    }
                    if (paginatedCallback != null) {
                        paginatedCallback.onSuccess(page);
                    }
                } catch (PDStorageManagerException e) {
                    // Notify error
                    PDBrowsableManagerException exception =
                            new PDBrowsableManagerException(e);
                    // The whole storage exception is wrapped here, whereas the album manager keeps
                    // only its code.
                    if (callback != null) {
                        callback.onError(getOperationId(), pdKey, exception);
                    }
                    if (paginatedCallback != null) {
                        paginatedCallback.onError(exception);
                    }
                } finally {
                    // remove operation
                    removeTask(getOperationId());
                }
            }
        });
    }
}
