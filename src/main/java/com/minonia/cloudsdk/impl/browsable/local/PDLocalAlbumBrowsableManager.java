/*
 * Pages through local albums of the image-video group type, with each request run as a background
 * task started by startNewTask. retrieveContentList starts at page 1 of the given key, or of the
 * root key when none is given. retrieveNextContent starts a new task for the page after a given
 * one, reusing the key stored with an ongoing operation. Each task checks the environment, asks
 * the sync controller for one page and the total count, and builds a paginated list with page
 * counts. It reports through the browsable callback, the paginated callback or both, and removes
 * its operation when it ends.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDAlbumBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDAlbumKey;

public class PDLocalAlbumBrowsableManager
        extends BPDLocalBrowsableManager<IPDAlbumKey, IPDAlbumItem>
        implements IPDAlbumBrowsableManager, IPageScrolling<IPDAlbumKey, IPDAlbumItem> {

    // Tag used for logging
    private static final String TAG = "PDLocalAlbumBrowsableManager";
    /**
     * Group type string passed to every getPlaylistAlbum query made here.
     */
    private static final String GROUP_TYPE_GALLERY = "image-video";


    /**
     * @param context - the android context to use
     * @param storeId - a unique string identifier for this store
     */
    public PDLocalAlbumBrowsableManager(Context context, String storeId) {
        init(context, storeId);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected String getOpsStoreName() {
        // Gives OPS_STORE_PDLocalAlbumBrowsableManager; each local manager appends its own tag, so
        // the names differ between them.
        return "OPS_STORE_" + TAG;
    }

    @Override
    public String retrieveContentList(final IPDAlbumKey pdKey,
                                      String language,
                                      int pageSize,
                                      String token,
                                      IPDBrowsableManager.IPDBrowsableCallback<IPDAlbumKey,
                                                IPDAlbumItem>
                                              callback) {
        // The cast requires callers to pass a PDAlbumKey; any other IPDAlbumKey implementation
        // throws ClassCastException here.
        PDAlbumKey key = (PDAlbumKey) pdKey;
        if (key == null) {
            key = PDAlbumKey.getRoot();
        }
        // First page
        int pageIndex = 1;
        // The token is forwarded into the filter slot, which this query does not use.
        return retrieveContentList(key, language, pageSize, pageIndex, token, callback, null);
    }

    @Override
    public String retrieveNextContent(String operationId, int pageSize, IPage page,
                                      final IPDPaginatedListCallback callback) {

        // Looks up the operation that produced the earlier page, so the next page reuses that
        // operation's album key.
        BPDManager$BPDOperationThread operationThread = mOperationList.get(operationId);
        // A missing operation, a null page, or an operation that is no longer ONGOING all return
        // null and start nothing.
        if ((operationThread != null) && (page != null) &&
                operationThread.getStateOperation() == EPDOperationState.ONGOING) {
            PDAlbumKey key = (PDAlbumKey) operationThread.getPDKey();
            // Asks for the page after the given one, for example index 2 after page 1. Only the
            // paginated callback is passed, so no onStart or onEnd reaches a browsable callback.
            return retrieveContentList(key, null, pageSize, page.getIndex() + 1, null, null,
                    callback);
        }
        return null;
    }

    /**
     * Query the local cache to get the cached content from the key
     *
     * @param pdKey    is key of the album to get the content list
     * @param language not used by this query
     * @param pageSize the number of items a page can contain
     * @param pageIndex index of the page to get
     * @param filter   not used by this query
     * @param callback to notify
     * @param paginatedCallback to notify when a further page is requested
     * @return operation id to follow events
     */
    private String retrieveContentList(final PDAlbumKey pdKey,
                                         final String language,
                                         final int pageSize,
                                         final int pageIndex,
                                         final String filter,
                                         final IPDBrowsableManager.IPDBrowsableCallback<IPDAlbumKey,
                                                 IPDAlbumItem> callback,
                                         final IPDPaginatedListCallback paginatedCallback) {
        // Create a new Operation to do the job
        return startNewTask(EPDOperationType.RETRIEVECONTENTLIST, pdKey, null,
                new BPDManager$OperationTask() {
                    @Override
                    public void run() {
                        try {
                            // Check the environment
                            CloudSDKException cloudSDKException = checkEnvironment();
                            // The environment error is wrapped and thrown so that the catch below
                            // reports it and the finally block still removes the task.
                            if (cloudSDKException != null) {
                                throw new PDStorageManagerException(cloudSDKException);
                            }
                            // Notify start
                            if (callback != null) {
                                // onStart is sent before the query, so callers see the operation
                                // begin even when the query later fails.
                                callback.onStart(getOperationId(), pdKey);
                            }
                            PDAlbumItem gallery = new PDAlbumItem(pdKey);
                            // The query receives the album item, page size, page index and group
                            // type and returns the total item count across all pages. The same
                            // item is then given to createPaginatedList, so the page is built from
                            // whatever the query left in it.
                            int totalItems =
                                    PDStorageControllerFactory.getInstanceSyncController(mContext)
                                            .getPlaylistAlbum(gallery, pageSize, pageIndex,
                                                    GROUP_TYPE_GALLERY);

                            PaginatedListImpl<IPDAlbumKey, IPDAlbumItem> page =
                                    createPaginatedList(gallery, pageIndex);
                            page.setTotalItems(totalItems);
                            if (totalItems > 0) {
                                // Rounds up: 45 items at 20 per page gives 2 + 1 = 3 pages, while
                                // 40 items gives exactly 2. pageSize must be non-zero, since zero
                                // would throw ArithmeticException here.
                                page.setTotalPages((totalItems / pageSize) +
                                        (totalItems % pageSize > 0 ? 1 : 0));
                            } else {
                                // A zero or negative count gives no pages.
                                page.setTotalPages(0);
                            }
                            page.setPagesSize(pageSize);
                            // The page keeps this manager and the operation id, which is the id
                            // retrieveNextContent looks up to fetch the next page.
                            page.setIPageScrolling(PDLocalAlbumBrowsableManager.this,
                                    getOperationId());

                            // Notify end
                            if (callback != null) {
                                callback.onEnd(getOperationId(), pdKey, page);
                            }
                            // Each call site passes only one of the two callbacks, so one
                            // notification path is used per task.
                            if (paginatedCallback != null) {
                                paginatedCallback.onSuccess(page);
                            }

                        } catch (CloudSDKException cloudSDKException) {
                            // Notify error
                            if (callback != null) {
                                // Only the code of the caught exception is carried into the
                                // PDBrowsableManagerException; the exception itself is not.
                                callback.onError(getOperationId(),
                                        pdKey, new PDBrowsableManagerException(cloudSDKException
                                                .getCode()));
                            }
                            if (paginatedCallback != null) {
                                paginatedCallback.onError(
                                        new PDBrowsableManagerException(cloudSDKException.getCode()));
                            }
                        } finally {
                            // remove operation
                            removeTask(getOperationId());
                        }
                    }
                });
    }
}
