/*
 * Runs album operations (create, delete, add or remove a media item, list contents) as tasks
 * handed to startNewTask, which returns the operation id. Each task first calls checkEnvironment,
 * then calls a storage controller from PDStorageControllerFactory, reports onStart, onEnd or
 * onError, and finally calls removeTask with its own id. Adding or removing one media item reads
 * the album's contents, edits that id list in memory and writes it back as a whole. Listing is
 * paginated: each page carries this manager and its operation id, and retrieveNextContent uses
 * that id to find the still-ongoing operation and request the following page index.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread$IPausedData;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The manager for albums.
 */
public class PDAlbumStorageManager
        extends
        BPDStorageManager<IPDAlbumKey, IPDAlbumItem, IPDMediaKey, IPDStoragePreferences, IPDStorageManager.IPDStorageCallback<IPDAlbumKey, IPDAlbumItem>, IPDStorageManager.IPDStorageResumeCallback<IPDAlbumKey, IPDAlbumItem>>
        implements IPDAlbumStorageManager, IPageScrolling<IPDAlbumKey, IPDAlbumItem> {

    private static final String TAG = "PDAlbumStorageManager";
    private static final String GROUP_TYPE_PICTURE ="image";
    private static final String GROUP_TYPE_VIDEO ="video";
    /**
     * Resolves to "image-video"; it is the group type passed to every controller call here that
     * takes one (create, list, empty, add).
     */
    private static final String GROUP_TYPE_GALLERY =GROUP_TYPE_PICTURE+"-"+GROUP_TYPE_VIDEO;
    // ================================== constructor ================================================

    public PDAlbumStorageManager(Context appHandle, String senderId) {
        super();
        init(appHandle, senderId);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected String getOpsStoreName() {
        return "OPS_STORE_PDAlbumStorageManager";
    }

    /**
     * Gets the list of items form remote endpoint.
     * @param albumKey the key identifying the item for which the children are retrieved; it can be null,
     * indicating the root item.
     * @param filter not used
     * @param pageSize the page size
     * @param accessToken not used
     * @param callback notifies the various phases of the operation
     * @return the operation id
     */
    @Override
    public String retrieveContentList(IPDAlbumKey albumKey, String filter,
            int pageSize, final String accessToken, IPDBrowsableCallback<IPDAlbumKey, IPDAlbumItem> callback) {
        // A null key means the root album. Listing starts at page index 1, so pages are 1-based,
        // and only the browsable callback is used; the paginated callback is reserved for later
        // pages.
        return retrieveContentList((PDAlbumKey) (albumKey != null ? albumKey : PDAlbumKey.getRoot()), filter, pageSize, 1, accessToken, callback, null);
    }

    @Override
    public String retrieve(IPDAlbumKey key, IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callback) throws PDStorageManagerException {
        // Unsupported: the exception is thrown in the caller's thread, and no operation id is
        // returned.
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    /**
     * Creates an album.
     * @param album    the album item
     * @param content  not used: use @link{add(IPDMediaKey mediaKey, IPDMediaKey albumKey, IPDAlbumStorageCallback callback)}
     * to add content to an album
     * @param callback notifies the various phases of the operation
     * @return the operation id
     */
    @Override
    public String create(final IPDAlbumItem album, IPDMediaKey content,
            final IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callback) {
        // album.getKey() is evaluated before the task is registered, so a null album fails in the
        // caller. The content argument is ignored.
        return startNewTask(EPDOperationType.CREATE, album.getKey(), callback, new BPDManager$OperationTask() {
            @Override
            public void run() {
                try {
                    // A non-null result means the operation cannot run; throwing it sends control
                    // to the catch below, so onError is reported and onStart never is.
                    CloudSDKException ret = checkEnvironment();
                    if (ret != null) {
                        throw new PDStorageManagerException(ret);
                    }
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), album.getKey());
                    }
                    IPDStorageController controllerSync = PDStorageControllerFactory.getInstanceSyncController(mContext);
                    // The returned item, not the one passed in, is what onEnd delivers. The
                    // controller also receives the callback and the repository access info.
                    PDAlbumItem ret2 = controllerSync.createAlbum((PDAlbumItem) album, GROUP_TYPE_GALLERY, mPDStorageCallback, getRepositoryAccessInfo());
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onEnd(getOperationId(), ret2);
                    }
                } catch (CloudSDKException pdce) {
                    if (mPDStorageCallback != null) {
                        // Only the error code survives; the original exception is replaced by a
                        // new PDStorageManagerException.
                        mPDStorageCallback.onError(getOperationId(), album.getKey(), new PDStorageManagerException(pdce.getCode()));
                    }
                } finally {
                    // Being in finally, the task is removed even when an unchecked exception
                    // escapes the try.
                    removeTask(getOperationId());
                }
            }
        });
    }

    @Override
    public String replace(IPDAlbumItem album, IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callback) throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String expunge(final IPDAlbumKey albumKey, final IPDStorageCallback<IPDAlbumKey, IPDAlbumItem> callback) {
        return startNewTask(EPDOperationType.EXPUNGE, albumKey, callback, new BPDManager$OperationTask() {
            @Override
            public void run() {
                try {
                    CloudSDKException ret = checkEnvironment();
                    if (ret != null) {
                        throw new PDStorageManagerException(ret);
                    }
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), albumKey);
                    }
                    IPDStorageController controllerSync = PDStorageControllerFactory.getInstanceSyncController(mContext);
                    controllerSync.deleteAlbum((PDAlbumKey) albumKey, mPDStorageCallback);
                    if (mPDStorageCallback != null) {
                        // deleteAlbum returns nothing, so onEnd receives a new item built only
                        // from the deleted key.
                        mPDStorageCallback.onEnd(getOperationId(), new PDAlbumItem((PDAlbumKey) albumKey));
                    }
                } catch (CloudSDKException pdce) {
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), albumKey, new PDStorageManagerException(pdce.getCode()));
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }
        });
    }


    @Override
    public void pause(String id) throws PDStorageManagerException {
        mLog.d(TAG, "pause() idOperation " + id);
        try {
            // The controller hands back the paused-state data, and pauseTask stores it with the
            // operation; a controller error is rethrown with the same code.
            BPDManager$BPDOperationThread$IPausedData pausData = PDStorageControllerFactory.getInstanceSyncController(mContext).pause(id);
            pauseTask(id, pausData);
        } catch (CloudSDKException pdce) {
            throw new PDStorageManagerException(pdce.getCode());
        }
    }

    @Override
    public String resume(String operationId,
            IPDStorageManager.IPDStorageResumeCallback<IPDAlbumKey, IPDAlbumItem> callback)
            throws PDStorageManagerException {
        mLog.d(TAG, "resume() idOperation " + operationId);
        return resume(operationId, callback, true);
    }

    @Override
    public String add(IPDMediaKey mediaKey, IPDMediaKey albumKey, IPDAlbumStorageManager.IPDAlbumStorageCallback callback) {
        // Both keys are cast to the concrete key classes, so other implementations fail with
        // ClassCastException in the caller. The album key is also cast from an IPDMediaKey to
        // PDAlbumKey.
        return addOrRemove((PDMediaKey) mediaKey, (PDAlbumKey) albumKey, callback, EPDOperationType.ADD);
    }

    @Override
    public String remove(IPDMediaKey mediaKey, IPDMediaKey albumKey, IPDAlbumStorageManager.IPDAlbumStorageCallback callback) {
        return addOrRemove((PDMediaKey) mediaKey, (PDAlbumKey) albumKey, callback, EPDOperationType.REMOVE);
    }

    private String addOrRemove(final PDMediaKey mediaKey, final PDAlbumKey albumKey,
            final IPDAlbumStorageManager.IPDAlbumStorageCallback callback, final EPDOperationType type){
        return startNewTask(type, albumKey, callback, new BPDManager$OperationTask() {
            @Override
            public void run() {
                try {
                    CloudSDKException ret = checkEnvironment();
                    if (ret != null) {
                        throw new PDStorageManagerException(ret);
                    }
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), albumKey);
                    }
                    PDAlbumItem album = new PDAlbumItem(albumKey);
                    IPDStorageController controller = PDStorageControllerFactory.getInstanceController(mContext);
                    // Loads the album's current contents into album (page index 1, no page size
                    // given) and returns the item count; the contents are read only when that
                    // count is positive.
                    int nb = controller.getPlaylistAlbum(album,null, 1, GROUP_TYPE_GALLERY);
                    List<String> list = new ArrayList<String>(nb);
                    if (nb > 0) {
                        for(IPDItem<?> item : album.getContents()){
                            list.add(((PDMediaKey)item.getKey()).getId());
                        }
                    }
                    mLog.d(TAG, "#" + nb + " content list =" + Arrays.toString(list.toArray()));
                    // The media key's path, not its id, is what gets added or removed. add keeps
                    // duplicates; remove drops only the first equal entry and does nothing if the
                    // path is absent.
                    String idToAddorRemove = mediaKey.getPath();
                    if(type == EPDOperationType.ADD){
                        list.add(idToAddorRemove);
                    }
                    else if(type == EPDOperationType.REMOVE){
                        list.remove(idToAddorRemove);
                    }
                    // Any other operation type reports INVALID_PARAMETER and skips both the write
                    // and onEnd.
                    if((type != EPDOperationType.ADD) && (type != EPDOperationType.REMOVE)){
                        mLog.e(TAG, "addOrRemove with wrong op="+type);
                        if (mPDStorageCallback != null) {
                            mPDStorageCallback.onError(getOperationId(), albumKey, new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
                        }
                    }
                    else{
                        // An empty result, for example after removing an album's only item,
                        // empties the playlist instead of sending a zero-length array.
                        if (list.isEmpty()) {
                            mLog.d(TAG, "addOrRemove: call empty");
                            controller.emptyPlaylist(albumKey, GROUP_TYPE_GALLERY, getRepositoryAccessInfo());
                        } else {
                            String[] listToAdd = new String[list.size()];
                            list.toArray(listToAdd);
                            // every entry must be prefixed with the default repository name
                            for(int i=0; i< list.size(); i++ ){
                                // Entries without the repository prefix get it. For example, with
                                // a default repository name of "main", "42" becomes "main:42",
                                // while "main:42" is left unchanged.
                                if(!(listToAdd[i].startsWith(mApiConfigManager.getDefaultRepoName() + ":"))){
                                    listToAdd[i] = mApiConfigManager.getDefaultRepoName() + ":" + listToAdd[i];
                                }
                            }
                            mLog.d(TAG, "addOrRemove: several items, call add: " + Arrays.toString(listToAdd));
                            // The whole edited list is sent, not just the changed entry, so a
                            // removal is expressed as the entries that remain.
                            controller.addToPlaylist(albumKey, GROUP_TYPE_GALLERY, listToAdd, getRepositoryAccessInfo());
                        }
                        PDAlbumItem album2 = new PDAlbumItem(albumKey);
                        // Re-reads the album after the write, so onEnd carries the contents as the
                        // controller now reports them; list2 is used only for logging.
                        int nb2 = controller.getPlaylistAlbum(album2, null, 1, GROUP_TYPE_GALLERY);
                        List<String> list2 = new ArrayList<String>(nb2);
                        if (nb2 > 0) {
                            for (IPDItem<?> item : album2.getContents()) {
                                list2.add(((PDMediaKey) item.getKey()).getId());
                            }
                        }
                        mLog.d(TAG, "#" + nb2 + " content list =" + Arrays.toString(list2.toArray()));

                        if (mPDStorageCallback != null) {
                            mPDStorageCallback.onEnd(getOperationId(), album2);
                        }
                    }
                } catch (CloudSDKException pdce) {
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), albumKey, new PDStorageManagerException(pdce.getCode()));
                    }
                }
                // Placed after the catch rather than in finally, so it runs on success and after a
                // CloudSDKException.
                removeTask(getOperationId());
            }
        });
    }

    @Override
    public IPDAlbumItem createItem(String displayName) {
        // The display name both builds the key and becomes the item's name; nothing is stored
        // remotely until create is called.
        PDAlbumKey albumKey = new PDAlbumKey(displayName);
        PDAlbumItem album = new PDAlbumItem(albumKey);
        album.setName(displayName);
        return album;
    }

    /**
     * Gets the list of elements from the remote endpoint given the next page index (IPagination
     * item).
     * @param operationId
     *            the id of the initial call (retrieveContentList)
     * @param pageSize
     *            the page size
     * @param currentPage
     *            the pagination item of the current list, and from which the
     *            next page is requested; must not be null.
     * @param callback
     *            the paginated list callback
     * @return the operation id, or null if no ongoing operation matches operationId
     */
    @Override
    public String retrieveNextContent(String operationId, int pageSize, IPage currentPage, IPDPaginatedListCallback callback) {
        String operation = null;
        BPDManager$BPDOperationThread bpdOp = mOperationList.get(operationId);
        // Only an operation that is still registered and ONGOING can be continued; otherwise null
        // is returned and the callback is never called.
        if ((bpdOp == null) || (bpdOp.getStateOperation() != EPDOperationState.ONGOING)) {
            // no ongoing operation matching the searchId
            mLog.d(TAG, "no ongoing operation matching the searchId " + operationId);
        } else {
            // Reuses the original operation's album key and asks for the page after the current
            // one, for example current index 1 gives page 2. A new task with its own id starts,
            // and only the paginated callback is told the result.
            operation = retrieveContentList((PDAlbumKey)bpdOp.getPDKey(), null, pageSize, currentPage.getIndex() + 1, null, null, callback);
        }
        return operation;
    }
    private String retrieveContentList(final PDAlbumKey albumId, final String filter, final int pageSizeInt, final int pageIndex, final String authToken,
                                       final IPDBrowsableCallback<IPDAlbumKey, IPDAlbumItem> callback, final IPDPaginatedListCallback paginatedCallback) {
        String operationId = null;
        final int pageSize = pageSizeInt;
        mLog.d(TAG, "retrieveContentList() pageIndex " + pageIndex);
        // startNewTask gets no callback here; results go to the two callbacks captured by this
        // task instead.
        operationId = startNewTask(EPDOperationType.RETRIEVECONTENTLIST, albumId, null, new BPDManager$OperationTask() {
            @Override
            public void run() {
                try {
                    CloudSDKException ret = checkEnvironment();
                    if (ret != null) {
                        throw new PDStorageManagerException(ret);
                    }
                    if (callback != null) {
                        callback.onStart( getOperationId(), albumId);
                    }
                    PDAlbumItem album = new PDAlbumItem(albumId);
                    IPDStorageController controller = PDStorageControllerFactory.getInstanceController(mContext);
                    // Fills album with the requested page and returns the total item count for the
                    // album, which drives the page arithmetic below.
                    int nb = controller.getPlaylistAlbum(album, pageSize, pageIndex, GROUP_TYPE_GALLERY);
                    PaginatedListImpl<IPDAlbumKey, IPDAlbumItem> paginatedList = createPaginatedList(album, pageIndex);
                    paginatedList.setTotalItems(nb);
                    if(nb > 0){
                        // Ceiling division: 45 items with a page size of 20 give 2 + 1 = 3 pages,
                        // and 40 items give 2. A positive item count with a page size of 0 throws
                        // ArithmeticException.
                        paginatedList.setTotalPages(nb/pageSize+
                                (nb%pageSize > 0 ? 1 : 0));
                    }else{
                        paginatedList.setTotalPages(0);
                    }
                    paginatedList.setPagesSize(pageSize);
                    IPageScrolling<IPDAlbumKey, IPDAlbumItem> pageScrollingImpl = PDAlbumStorageManager.this;
                    // The list keeps this manager and this task's id, so asking it for the next
                    // page leads back to retrieveNextContent with that id.
                    paginatedList.setIPageScrolling(pageScrollingImpl, getOperationId());
                    if (callback != null) {
                        callback.onEnd(getOperationId(), albumId, paginatedList);
                    }
                    if (paginatedCallback != null) {
                        // Both callbacks may be set, and each is notified independently of the
                        // other.
                        paginatedCallback.onSuccess(paginatedList);
                    }
                } catch (CloudSDKException pdce) {
                    if (callback != null) {
                        callback.onError(getOperationId(), albumId, new PDBrowsableManagerException(pdce.getCode()));
                    }
                    if (paginatedCallback != null) {
                        paginatedCallback.onError(new PDBrowsableManagerException(pdce.getCode()));
                    }
                }
                removeTask(getOperationId());
            }
        });
        return operationId;
    }
}
