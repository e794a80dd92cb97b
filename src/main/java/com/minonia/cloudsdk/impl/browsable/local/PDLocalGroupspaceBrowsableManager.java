/*
 * Lists cached groupspaces from the cloud share controller as a single page. retrieveContentList
 * starts a background task at page 1. retrieveNextContent starts another task for the following
 * index, reusing the key of the operation found under the given id. Each task checks the
 * environment, reads the whole groupspace cache as a cursor and wraps it in a
 * BPDGroupspaceItemListCursorShares so that rows become groupspace items. It then reports the list
 * through whichever callbacks were given, and removes itself from the operation list when it ends.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;
import android.database.Cursor;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.IPDGroupspaceBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.api.PageImpl;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ICloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;

/**
 * Browsable manager for groupspaces in the local cache.
 */
public class PDLocalGroupspaceBrowsableManager
        extends BPDLocalBrowsableManager<IPDGroupspaceKey, IPDGroupspaceItem>
        implements IPDGroupspaceBrowsableManager, IPageScrolling<IPDGroupspaceKey,
        IPDGroupspaceItem> {

    // Tag used for logging
    private static final String TAG = "PDLocalGroupspaceBrowsableManager";
    /**
     * Built once in the constructor and shared by every task this manager starts; tasks read the
     * cache through it.
     */
    ICloudShareController mCloudShareController;

    /**
     * @param context - the android context to use
     * @param storeId - a unique string identifier for this store
     */
    public PDLocalGroupspaceBrowsableManager(Context context, String storeId) {
        init(context, storeId);
        // init is called first, then the controller is built from the context and the base class's
        // mLog and mICloudSDKShareObject.
        mCloudShareController = CloudShareControllerFactory
                .newController(context, mLog, mICloudSDKShareObject);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected String getOpsStoreName() {
        // Gives OPS_STORE_PDLocalGroupspaceBrowsableManager, a name distinct from the album and
        // folder managers' names.
        return "OPS_STORE_" + TAG;
    }

    @Override
    public String retrieveContentList(IPDGroupspaceKey pdKey, String iso2LanguageCode,
                                      final int resultLimit, final String filter,
                                      IPDBrowsableCallback<IPDGroupspaceKey, IPDGroupspaceItem>
                                              callback) {
        // A null key is not replaced by a root key here; it is passed through to the task and its
        // notifications.
        return retrieveContentList(pdKey, iso2LanguageCode, resultLimit, 1, filter,
                callback, null);
    }

    @Override
    public String retrieveNextContent(String operationId, int resultLimit, IPage page,
                                      IPDPaginatedListCallback callback) {
        BPDManager$BPDOperationThread operationThread = mOperationList.get(operationId);
        // An unknown operation id returns null and starts nothing. The page must be non-null,
        // since its index is read below.
        if (operationThread != null) {
            IPDGroupspaceKey pdKey = (IPDGroupspaceKey) operationThread.getPDKey();
            // pageSize is ignored by the task, so the next index reads the same full cache again
            // with only the page index raised by one, for example from 1 to 2.
            return retrieveContentList(pdKey, null, resultLimit, page.getIndex() + 1,
                    null, null, callback);
        }
        return null;
    }

    /**
     * Query the local cache to get the cached groupspaces
     *
     * @param pdKey    is key passed back in the notifications
     * @param order    sort order passed to the local query
     * @param pageSize not used; the whole cache is returned as one page
     * @param pageIndex index given to the returned page
     * @param filter   not used by this query
     * @param callback to notify
     * @param paginatedCallback to notify when a further page is requested
     * @return operation id to follow events
     */
    private String retrieveContentList(final IPDGroupspaceKey pdKey,
                                         final String order, final int pageSize,
                                         final int pageIndex,
                                         final String filter,
                                         final IPDBrowsableCallback<IPDGroupspaceKey,
                                                 IPDGroupspaceItem> callback,
                                         final IPDPaginatedListCallback paginatedCallback) {
        // Create a new Operation to do the job
        return startNewTask(EPDOperationType.RETRIEVECONTENTLIST, pdKey, null,
                new BPDManager$OperationTask() {
                    @Override
                    public void run() {
                        try {
                            // Check the environment
                            CloudSDKException cloudSDKException = checkEnvironment();
                            if (cloudSDKException != null) {
                                // The environment error is wrapped and thrown so that the catch
                                // below reports it and the finally block removes the task.
                                throw new PDStorageManagerException(cloudSDKException);
                            }
                            // Notify start
                            if (callback != null) {
                                callback.onStart(getOperationId(), pdKey);
                            }

                            // Reads all cached rows of the groupspace type in the given sort
                            // order, with the third argument left null.
                            Cursor cursor = mCloudShareController.getCache(order, "groupspace", null);
                            // When the cache returns no cursor, neither onEnd nor onSuccess is
                            // sent, but the finally block still removes the task.
                            if (cursor != null) {
                                int listSize = cursor.getCount();
                                PaginatedListImpl<IPDGroupspaceKey, IPDGroupspaceItem>
                                        paginatedList = myCreatePaginatedList(cursor, pageIndex);
                                // The whole cursor is returned as a single page
                                paginatedList.setTotalItems(listSize);
                                // The size and counts follow the cursor: 7 rows give 7 total
                                // items, a page size of 7 and 1 page. An empty cursor gives 0
                                // items and size 0, but still 1 page.
                                paginatedList.setTotalPages(1);
                                paginatedList.setPagesSize(listSize);
                                paginatedList.setIPageScrolling(PDLocalGroupspaceBrowsableManager
                                                .this, getOperationId());

                                // Notify end
                                if (callback != null) {
                                    callback.onEnd(getOperationId(), pdKey, paginatedList);
                                }
                                if (paginatedCallback != null) {
                                    paginatedCallback.onSuccess(paginatedList);
                                }
                            }
                        } catch (PDStorageManagerException storageManagerException) {
                            // The storage exception is wrapped whole, so the browsable exception
                            // carries the exception itself and not only its code.
                            PDBrowsableManagerException pdBrowsableManagerException =
                                    new PDBrowsableManagerException(storageManagerException);
                            // Notify error
                            if (callback != null) {
                                callback.onError(getOperationId(), pdKey,
                                        pdBrowsableManagerException);
                            }
                            if (paginatedCallback != null) {
                                paginatedCallback.onError(pdBrowsableManagerException);
                            }
                        } finally {
                            // remove operation
                            removeTask(getOperationId());
                        }
                    }
                });
    }

    /**
     * Builds a paginated list whose current page holds the cursor inside a
     * BPDGroupspaceItemListCursorShares. The cursor is not read here; that item list's
     * convertDataToPDItem turns each row into an item.
     */
    protected PaginatedListImpl<IPDGroupspaceKey, IPDGroupspaceItem>
    myCreatePaginatedList(Cursor cursor, int pageIndex) {
        PaginatedListImpl<IPDGroupspaceKey, IPDGroupspaceItem> paginatedList = null;
        if (cursor == null) {
            // A null cursor gets the base class's default page for this index. The task above
            // never reaches this branch, because it checks for a null cursor first.
            paginatedList = getDefaultPage(pageIndex);
        } else {
            paginatedList = new PaginatedListImpl<IPDGroupspaceKey, IPDGroupspaceItem>();
            PageImpl<IPDGroupspaceKey, IPDGroupspaceItem> page =
                    new PageImpl<IPDGroupspaceKey, IPDGroupspaceItem>();
            BPDGroupspaceItemListCursorShares itemResultList =
                    new BPDGroupspaceItemListCursorShares();
            itemResultList.setCursor(cursor);
            // The index is recorded as given, so a next-content request reports the raised index
            // even though its contents are the same.
            page.setIndex(pageIndex);
            page.setItems(itemResultList);
            paginatedList.setCurrentPageIndex(page);
        }
        return paginatedList;
    }
}
