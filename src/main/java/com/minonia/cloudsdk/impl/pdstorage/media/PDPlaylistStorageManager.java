/*
 * Runs music playlist operations as background tasks. Create, delete, adding or removing a track,
 * and paged listing each go through startNewTask, which returns an operation id. Each task checks
 * the environment, reports onStart, calls a storage controller from PDStorageControllerFactory,
 * reports onEnd or onError, and calls removeTask with its id in a finally block. Pause and resume
 * pass the operation id to the sync controller and the base class. A listing hands its
 * PaginatedListImpl this manager and the operation id, which retrieveNextContent looks up in
 * mOperationList to fetch the following page. Retrieve and replace throw ERR_NOT_IMPLEMENTED
 * instead of starting a task.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;
import android.util.Log;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistStorageManager.IPDPlaylistStorageCallback;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PDPlaylistStorageManager extends BPDStorageManager<
        IPDPlaylistKey,
        IPDPlaylistItem,
        IPDMediaKey,
        IPDStoragePreferences,
        IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem>,
        IPDStorageResumeCallback<IPDPlaylistKey, IPDPlaylistItem>>
        implements IPDPlaylistStorageManager, IPageScrolling<IPDPlaylistKey, IPDPlaylistItem> {

    /**
     * Used both as the log tag and inside the operations store name, so changing it also changes
     * what getOpsStoreName returns.
     */
    private static final String TAG = "PDPlaylistStorageManager";
    /**
     * Group type passed to every controller playlist call in this class, so each playlist read or
     * written here is handled as a music playlist.
     */
    private static final String GROUP_TYPE_MUSIC = "music";

    /**
     * init sets up the base class with the caller's context and file name before any task can be
     * started.
     */
    public PDPlaylistStorageManager(Context context, String fileName) {
        super();
        init(context, fileName);
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Returns "OPS_STORE_PDPlaylistStorageManager" to the base class, built from TAG.
     */
    @Override
    protected String getOpsStoreName() {
        return "OPS_STORE_" + TAG;
    }

    /**
     * Not supported: every call throws ERR_NOT_IMPLEMENTED, so no task starts and no callback
     * fires.
     */
    @SuppressWarnings("deprecation")
    @Override
    public String retrieve(final IPDPlaylistKey pdKey,
            final IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    /**
     * The task is keyed by the item's own key, and the item must be a PDPlaylistItem because the
     * controller call casts it; onEnd receives the playlist that createPlaylist returns.
     */
    @Override
    public String create(final IPDPlaylistItem pdItem, IPDMediaKey pdKey,
            final IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callback) {
        return startNewTask(EPDOperationType.CREATE, pdItem.getKey(), callback,
                new BPDManager$OperationTask() {
                    @Override
                    public void run() {
                        try {
                            // checkEnvironment returns its error instead of throwing it, so it is
                            // wrapped and thrown here to reach the same onError path as controller
                            // failures, before onStart is reported.
                            CloudSDKException exp = checkEnvironment();
                            if (exp != null) {
                                throw new PDStorageManagerException(exp);
                            }

                            if (mPDStorageCallback != null) {
                                mPDStorageCallback.onStart(getOperationId(), pdItem.getKey());
                            }

                            IPDPlaylistItem result = PDStorageControllerFactory
                                    .getInstanceSyncController(mContext)
                                    .createPlaylist((PDPlaylistItem) pdItem, GROUP_TYPE_MUSIC, mPDStorageCallback,
                                            getRepositoryAccessInfo());

                            if (mPDStorageCallback != null) {
                                mPDStorageCallback.onEnd(getOperationId(), result);
                            }
                        } catch (CloudSDKException exp) {
                            // The new PDStorageManagerException passed to onError keeps only the
                            // error code of the caught exception.
                            if (mPDStorageCallback != null) {
                                mPDStorageCallback.onError(getOperationId(), pdItem.getKey(),
                                        new PDStorageManagerException(exp.getCode()));
                            }
                        } finally {
                            // Runs on success and failure alike, so a finished or failed create
                            // does not stay registered under its operation id.
                            removeTask(getOperationId());
                        }
                    }
                });
    }

    /**
     * Not supported: every call throws ERR_NOT_IMPLEMENTED.
     */
    @Override
    public String replace(IPDPlaylistItem pdItem,
            IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    /**
     * Deletes the playlist through the sync controller; the key must be a PDPlaylistKey because of
     * the cast.
     */
    @Override
    public String expunge(final IPDPlaylistKey pdKey,
            final IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> callback) {
        return startNewTask(EPDOperationType.EXPUNGE, pdKey, callback,
                new BPDManager$OperationTask() {
                    @Override
                    public void run() {
                        try {
                            CloudSDKException exp = checkEnvironment();
                            if (exp != null) {
                                throw new PDStorageManagerException(exp);
                            }

                            if (mPDStorageCallback != null) {
                                mPDStorageCallback.onStart(getOperationId(), pdKey);
                            }

                            PDStorageControllerFactory
                                    .getInstanceSyncController(mContext)
                                    .deletePlaylist((PDPlaylistKey) pdKey, mPDStorageCallback);

                            // No result from the controller's delete is used here, so onEnd gets a
                            // new item built from the deleted key alone.
                            if (mPDStorageCallback != null) {
                                mPDStorageCallback.onEnd(getOperationId(),
                                        new PDPlaylistItem(pdKey));
                            }
                        } catch (CloudSDKException exp) {
                            if (mPDStorageCallback != null) {
                                mPDStorageCallback
                                        .onError(getOperationId(), pdKey,
                                                new PDStorageManagerException(exp.getCode()));
                            }
                        } finally {
                            removeTask(getOperationId());
                        }
                    }
                });
    }

    /**
     * Asks the sync controller to pause the operation and hands its result to pauseTask together
     * with the id. A controller failure is rethrown as PDStorageManagerException carrying the same
     * code.
     */
    @Override
    public void pause(String idOperation) throws PDStorageManagerException {
        Log.d(TAG, "pause() idOperation " + idOperation);
        try {
            pauseTask(idOperation, PDStorageControllerFactory
                    .getInstanceSyncController(mContext).pause(idOperation));
        } catch (CloudSDKException exp) {
            throw new PDStorageManagerException(exp.getCode());
        }
    }

    /**
     * Passes true as the third argument of the base class resume, whose return value becomes the
     * id returned here.
     */
    @Override
    public String resume(final String idOperation,
            IPDStorageResumeCallback<IPDPlaylistKey, IPDPlaylistItem> callback)
            throws PDStorageManagerException {
        Log.d(TAG, "resume() idOperation " + idOperation);
        return resume(idOperation, callback, true);
    }

    /**
     * A null parent key means the root playlist key. The listing always starts at page index 1 and
     * reports only through the browsable callback, with no paginated-list callback.
     */
    @Override
    public String retrieveContentList(IPDPlaylistKey parentKey, String searchPattern, int pageSize,
            String token,
            IPDBrowsableCallback<IPDPlaylistKey, IPDPlaylistItem> callback) {

        return retrieveContentList((PDPlaylistKey) (parentKey != null ? parentKey
                : PDPlaylistKey.getRoot()), searchPattern, pageSize, 1, token, callback, null);
    }

    /**
     * The playlist key arrives typed as IPDMediaKey and must be a PDPlaylistKey, and the media key
     * must be a PDMediaKey, for the casts below to succeed.
     */
    @Override
    public String add(IPDMediaKey pdMediaKey, IPDMediaKey pdPlaylistKey,
            IPDPlaylistStorageCallback callback) {
        return addOrRemove((PDMediaKey) pdMediaKey, (PDPlaylistKey) pdPlaylistKey, callback,
                EPDOperationType.ADD);
    }

    @Override
    public String remove(IPDMediaKey pdMediaKey, IPDMediaKey pdPlaylistKey,
            IPDPlaylistStorageCallback callback) {
        return addOrRemove((PDMediaKey) pdMediaKey, (PDPlaylistKey) pdPlaylistKey, callback,
                EPDOperationType.REMOVE);
    }

    /**
     * Changes a playlist by reading, editing and rewriting it. It loads the current track ids,
     * appends or removes one id in that local list, then either empties the playlist or sends the
     * whole list to addToPlaylist. It then reloads the playlist so onEnd reports what the
     * controller holds afterwards. The task is registered under the playlist key, not the media
     * key.
     */
    private String addOrRemove(final PDMediaKey pdMediaKey, final PDPlaylistKey pdPlaylistKey,
            final IPDPlaylistStorageCallback callback,
            final EPDOperationType epdOperationType) {
        return startNewTask(epdOperationType, pdPlaylistKey, callback,
                new BPDManager$OperationTask() {
                    @Override
                    public void run() {
                        try {
                            CloudSDKException exp = checkEnvironment();
                            if (exp != null) {
                                throw new PDStorageManagerException(exp);
                            }

                            if (mPDStorageCallback != null) {
                                mPDStorageCallback.onStart(getOperationId(), pdPlaylistKey);
                            }

                            // Empty item that getPlaylistMusic fills; its contents are read just
                            // below.
                            PDPlaylistItem playlistItem = new PDPlaylistItem(pdPlaylistKey);

                            IPDStorageController controller = PDStorageControllerFactory.
                                    getInstanceController(mContext);
                            // The returned count sizes the list and decides whether the contents
                            // are walked at all; a count of zero leaves the list empty.
                            int pageItems = controller.getPlaylistMusic(playlistItem, null, 1,
                                    GROUP_TYPE_MUSIC);
                            List<String> pefs = new ArrayList<>(pageItems);
                            if (pageItems > 0) {
                                for (IPDItem<IPDKey> pdItem : playlistItem.getContents()) {
                                    PDMediaKey mediaItem = (PDMediaKey) pdItem.getKey();
                                    pefs.add(mediaItem.getId());
                                }
                            }
                            mLog.d("addOrRemove: pefs = %s", Arrays.toString(pefs.toArray()));

                            // The edited value is the media key's path, while the loaded entries
                            // come from getId, so a remove only takes effect when the path equals
                            // one of those ids.
                            String idEnt = pdMediaKey.getPath();
                            if (epdOperationType == EPDOperationType.ADD) {
                                // No duplicate check is made here, so adding an id already in the
                                // playlist puts it in the list twice.
                                pefs.add(idEnt);
                                mLog.d("addOrRemove: operation mediaKey = %s", idEnt);
                            } else if (epdOperationType == EPDOperationType.REMOVE) {
                                mLog.d("addOrRemove: operation mediaKey id = %s", idEnt);
                                // Removes only the first equal string and does nothing when no
                                // entry matches.
                                pefs.remove(idEnt);
                            }
                            // Always true for calls from add and remove; any other operation type
                            // reaches the INVALID_PARAMETER error below.
                            if (epdOperationType == EPDOperationType.ADD
                                    || epdOperationType == EPDOperationType.REMOVE) {

                                // An empty list, for example after removing the only track, clears
                                // the playlist with emptyPlaylist rather than calling
                                // addToPlaylist with no ids.
                                if (pefs.isEmpty()) {

                                    mLog.d("addOrRemove: no items, clear playlist");

                                    controller
                                            .emptyPlaylist(pdPlaylistKey, GROUP_TYPE_MUSIC,
                                                    getRepositoryAccessInfo());

                                } else {
                                    String[] entIdsStr = new String[pefs.size()];
                                    pefs.toArray(entIdsStr);
                                    // ids must carry the default repository prefix
                                    for (int i = 0; i < pefs.size(); i++) {
                                        // For example, with default repository name "r", "x"
                                        // becomes "r:x" while "r:x" is left as it is, so ids are
                                        // never prefixed twice.
                                        if (!entIdsStr[i]
                                                .startsWith(mApiConfigManager.getDefaultRepoName()
                                                        + ":")) {
                                            entIdsStr[i] = mApiConfigManager.getDefaultRepoName()
                                                    + ":" + entIdsStr[i];
                                        }
                                    }
                                    mLog.d("addOrRemove: several items, call add: %s",
                                            Arrays.toString(entIdsStr));
                                    controller
                                            .addToPlaylist(pdPlaylistKey, GROUP_TYPE_MUSIC,
                                                    entIdsStr, getRepositoryAccessInfo());

                                }

                                // A fresh item is loaded because the first one still holds the
                                // contents from before the change.
                                playlistItem = new PDPlaylistItem(pdPlaylistKey);
                                pageItems = controller.getPlaylistMusic(playlistItem, null, 1,
                                        GROUP_TYPE_MUSIC);
                                pefs = new ArrayList<>(pageItems);
                                if (pageItems > 0) {
                                    for (IPDItem<IPDKey> pdItem : playlistItem.getContents()) {
                                        PDMediaKey mediaItem = (PDMediaKey) pdItem.getKey();
                                        pefs.add(mediaItem.getId());
                                    }
                                }
                                mLog.d("addOrRemove: pefs updated = %s",
                                        Arrays.toString(pefs.toArray()));

                                if (mPDStorageCallback != null) {
                                    mPDStorageCallback.onEnd(getOperationId(), playlistItem);
                                }
                            } else {
                                mLog.d("addOrRemove: Invalid parameters 1");
                                if (mPDStorageCallback != null) {
                                    mPDStorageCallback.onError(getOperationId(), pdPlaylistKey,
                                            new PDStorageManagerException(
                                                    CloudSDKException.ErrorCode.INVALID_PARAMETER));
                                }
                            }

                        } catch (CloudSDKException exp) {
                            if (mPDStorageCallback != null) {
                                mPDStorageCallback.onError(getOperationId(), pdPlaylistKey,
                                        new PDStorageManagerException(exp.getCode()));
                            }
                        } finally {
                            removeTask(getOperationId());
                        }
                    }
                });
    }

    /**
     * Finds the earlier operation by nextContentID in mOperationList and returns null when none is
     * registered. Otherwise it loads that operation's playlist key at the page after currentPage,
     * with no search pattern, and reports only through the paginated-list callback.
     */
    @Override
    public String retrieveNextContent(String nextContentID, int nbItemsPerPage, IPage currentPage,
            IPDPaginatedListCallback callback) {
        BPDManager$BPDOperationThread opThread = mOperationList.get(nextContentID);
        if (opThread == null) {
            return null;
        }

        return retrieveContentList((PDPlaylistKey) opThread.getPDKey(), null, nbItemsPerPage,
                currentPage.getIndex() + 1, null, null, callback);
    }

    /**
     * Shared by both listing entry points. startNewTask gets no storage callback, so results go
     * only to the browsable and paginated-list callbacks given here; either may be null, and both
     * fire when both are set.
     */
    private String retrieveContentList(final PDPlaylistKey playlistKey, final String searchPattern,
            final int pageSize,
            final int pageIndex, String trackingId,
            final IPDBrowsableCallback<IPDPlaylistKey, IPDPlaylistItem> callback,
            final IPDPaginatedListCallback callbackPaginatedList) {
        Log.d(TAG, "retrieveContentList() pageIndex " + pageIndex);
        return startNewTask(EPDOperationType.RETRIEVECONTENTLIST, playlistKey,
                null,
                new BPDManager$OperationTask() {
                    @Override
                    public void run() {

                        try {
                            CloudSDKException exp = checkEnvironment();
                            if (exp != null) {
                                throw new PDStorageManagerException(exp);
                            }
                            if (callback != null) {
                                callback.onStart(getOperationId(), playlistKey);
                            }

                            PDPlaylistItem parentPlaylist = new PDPlaylistItem(playlistKey);

                            IPDStorageController controller = PDStorageControllerFactory.
                                    getInstanceController(mContext);
                            // Fills parentPlaylist with the requested page and returns the total
                            // item count across all pages.
                            int totalItems = controller
                                    .getPlaylistMusic(parentPlaylist, pageSize, pageIndex,
                                            GROUP_TYPE_MUSIC);

                            PaginatedListImpl paginatedList = createPaginatedList(
                                    parentPlaylist,
                                    pageIndex);
                            paginatedList.setTotalItems(totalItems);
                            if (totalItems > 0) {
                                // Rounds up: 25 items with page size 10 gives 2 plus 1, so 3
                                // pages, while 20 items give exactly 2. A page size of zero with
                                // items present throws ArithmeticException here.
                                paginatedList.setTotalPages(
                                        totalItems / pageSize + (totalItems % pageSize > 0 ? 1 : 0));
                            } else {

                                paginatedList.setTotalPages(0);
                            }
                            paginatedList.setPagesSize(pageSize);
                            // The operation id stored here is the one retrieveNextContent later
                            // looks up to continue from this list.
                            paginatedList.setIPageScrolling(PDPlaylistStorageManager.this,
                                    getOperationId());

                            if (callback != null) {
                                callback.onEnd(getOperationId(), playlistKey, paginatedList);
                            }
                            if (callbackPaginatedList != null) {
                                callbackPaginatedList.onSuccess(paginatedList);
                            }
                        } catch (CloudSDKException exp) {
                            // Each callback that is set gets its own exception holding only the
                            // error code.
                            if (callback != null) {
                                callback.onError(getOperationId(), playlistKey,
                                        new PDBrowsableManagerException(exp.getCode()));
                            }
                            if (callbackPaginatedList != null) {
                                callbackPaginatedList.onError(
                                        new PDBrowsableManagerException(exp.getCode()));
                            }
                        } finally {
                            removeTask(getOperationId());
                        }
                    }
                });
    }

    /**
     * Builds the item locally, with no controller call and no task; the name is used both to
     * construct the key and as the item's name.
     */
    @Override
    public IPDPlaylistItem createItem(String name) {
        PDPlaylistItem item = new PDPlaylistItem(new PDPlaylistKey(name));
        item.setName(name);
        return item;
    }
}
