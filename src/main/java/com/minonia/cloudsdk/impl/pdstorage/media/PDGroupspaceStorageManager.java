/*
 * Runs group space operations against a cloud share backend: member changes, linking by token,
 * retrieval, creation, rename and resize, deletion or leaving, and paged listing of shares. Each
 * public operation wraps its work in an anonymous OperationTask and hands it to startNewTask or
 * startNewMemberTask, which return an operation id. The task reports through callbacks and always
 * calls removeTask in its finally block. The work is split between mPdCloudShareController,
 * mCloudShareController and the sync controller from PDStorageControllerFactory, so init must have
 * run before any operation. Paging works by registering this manager as the IPageScrolling of each
 * list; retrieveNextContent then fetches the next page by cursor.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageInfoCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PageImpl;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.atp.ATPAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.IPDCloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ICloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuth;

import java.util.Date;
import java.util.List;

public class PDGroupspaceStorageManager
extends BPDStorageManager<IPDGroupspaceKey, IPDGroupspaceItem, IPDMediaKey, IPDStoragePreferences, IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem>, IPDStorageResumeCallback<IPDGroupspaceKey, IPDGroupspaceItem>>
implements IPDGroupspaceStorageManager , IPageScrolling<IPDGroupspaceKey,IPDGroupspaceItem>
{
    /**
     * Besides tagging, TAG is the suffix of the store name returned by getOpsStoreName, so
     * changing it changes that name too.
     */
    private static final String TAG = "PDGroupspaceStorageManager";
    /**
     * Built in init as a CsPDStorageController; used for updating members, linking, retrieving,
     * renaming, leaving and refreshing tokens, each call given repository access info.
     */
    protected IPDCloudShareController mPdCloudShareController ;
    /**
     * Built by CloudShareControllerFactory in init; handles add and remove of members, member
     * lists, share listing, tokens, syncing and the locally kept share metadata.
     */
    ICloudShareController mCloudShareController;
    /**
     * Calls init at once, so both controllers exist before any operation method can run.
     */
    public PDGroupspaceStorageManager (Context context) {
        init (context);
    }

    /**
     * Yields "OPS_STORE_PDGroupspaceStorageManager", built from TAG.
     */
    @Override
    protected String getOpsStoreName (){
        return "OPS_STORE_" + TAG ;
    }

    /**
     * super.init runs first, with the fixed argument "1"; the second controller then receives the
     * inherited mLog and mICloudSDKShareObject as they stand after that call.
     */
    protected void init (Context context) {
        super.init (context, "1");
        mPdCloudShareController = new CsPDStorageController(context) ;
        mCloudShareController = CloudShareControllerFactory.newController(context, mLog, mICloudSDKShareObject);
    }

    /**
     * Only delegates to the base close; neither controller gets any cleanup of its own here.
     */
    @Override
    public void close () {
        super.close () ;
    }

    /**
     * Always throws ERR_NOT_IMPLEMENTED, so the callback is never called and callers must handle
     * the exception.
     */
    @Override
    public void getInfo(IPDStorageInfoCallback callback) throws PDStorageManagerException{
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    /**
     * A null item is rejected at once by exception, before any task exists; list and
     * notificationMessage go to the controller unchecked. Returns null instead of an id when
     * startNewMemberTask finds an environment error. A false result from the controller is
     * reported as OPERATION_FAILED. Only PDStorageManagerException is caught, but removeTask still
     * runs for any exception.
     */
    @Override
    public String addMembers(final IPDGroupspaceItem item, final List<IPDMemberItem> list, final String notificationMessage, final IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException {
        if (item == null) {
            throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
        }
        // getOperationId inside the task returns the id that startNewMemberTask assigned, so every
        // callback event carries the same id as the caller's return value.
        return startNewMemberTask(EPDOperationType.ADD_MEMBERS, item.getKey(), callback, new BPDManager$OperationTask() {
            public void run() {
                try {
                    if (callback != null) {
                        callback.onStart(getOperationId(), item.getKey());
                    }
                    boolean ret = mCloudShareController.addMembers(item, list, notificationMessage);
                    if (callback != null) {
                        if (ret) {
                            callback.onEnd(getOperationId(), item);
                        } else {
                            callback.onError(getOperationId(), item.getKey(), new PDStorageManagerException(ErrorCode.OPERATION_FAILED));
                        }
                    }
                } catch (PDStorageManagerException e) {
                    if (callback != null) {
                        callback.onError(getOperationId(), item.getKey(), e);
                    }
                } finally {
                    // Runs on success, reported failure and exception alike, so a finished
                    // operation never stays in the task list.
                    removeTask(getOperationId());
                }
            }

        });
    }

    /**
     * Unlike addMembers and deleteMembers, this goes through mPdCloudShareController and passes
     * repository access info; a false result becomes OPERATION_FAILED.
     */
    @Override
    public String updateMembers(final IPDGroupspaceItem item, final List<IPDMemberItem> list, final IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException {
        if (item == null) {
            throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
        }
        return startNewMemberTask(EPDOperationType.UPDATE_MEMBERS, item.getKey(), callback, new BPDManager$OperationTask() {
            public void run() {
                try {
                    if (callback != null) {
                        callback.onStart(getOperationId(), item.getKey());
                    }
                    boolean ret = mPdCloudShareController.updateShareMembers(item, list,
                            getRepositoryAccessInfo());
                    if (callback != null) {
                        if (ret) {
                            callback.onEnd(getOperationId(), item);
                        } else {
                            callback.onError(getOperationId(), item.getKey(), new PDStorageManagerException(ErrorCode.OPERATION_FAILED));
                        }
                    }
                } catch (PDStorageManagerException e) {
                    if (callback != null) {
                        callback.onError(getOperationId(), item.getKey(), e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }

        });
    }

    /**
     * Same flow as addMembers under REMOVE_MEMBERS, with no notification message; a false result
     * becomes OPERATION_FAILED.
     */
    @Override
    public String deleteMembers(final IPDGroupspaceItem item, final List<IPDMemberItem> list, final IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException {
        if (item == null) {
            throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
        }
        return startNewMemberTask(EPDOperationType.REMOVE_MEMBERS, item.getKey(), callback, new BPDManager$OperationTask() {
            public void run() {
                try {
                    if (callback != null) {
                        callback.onStart(getOperationId(), item.getKey());
                    }
                    boolean ret = mCloudShareController.removeMembers(item, list);
                    if (callback != null) {
                        if (ret) {
                            callback.onEnd(getOperationId(), item);
                        } else {
                            callback.onError(getOperationId(), item.getKey(), new PDStorageManagerException(ErrorCode.OPERATION_FAILED));
                        }
                    }
                } catch (PDStorageManagerException e) {
                    if (callback != null) {
                        callback.onError(getOperationId(), item.getKey(), e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }

        });
    }

    /**
     * The fetched list is stored on the item itself, so item must be a PDGroupspaceItem or the
     * cast throws ClassCastException inside the task. The list is passed to setMemberList even
     * when it is null, and a null list is then reported as INVALID_PARAMETER.
     */
    @Override
    public String retrieveMemberList(final IPDGroupspaceItem item, final IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException {
        if (item == null) {
            throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
        }
        return startNewMemberTask(EPDOperationType.RETRIEVE_MEMBERS_LIST, item.getKey(), callback, new BPDManager$OperationTask() {
            public void run() {
                try {
                    if (callback != null) {
                        callback.onStart(getOperationId(), item.getKey());
                    }
                    List<IPDMemberItem> list = mCloudShareController.retrieveMemberList(item);
                    ((PDGroupspaceItem) item).setMemberList(list);
                    if (callback != null) {
                        if (list != null) {
                            callback.onEnd(getOperationId(), item);
                        } else {
                            callback.onError(getOperationId(), item.getKey(), new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
                        }
                    }
                } catch (PDStorageManagerException e) {
                    if (callback != null) {
                        callback.onError(getOperationId(), item.getKey(), e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }

        });
    }

    /**
     * An empty or null token is rejected by exception before any task starts. The environment is
     * checked inside the task, unlike the member operations, which check before starting.
     * Exceptions are reported to the inherited mPDStorageCallback with the root link key, not to
     * the callback passed in.
     */
    @Override
    public String link(final String token, final IPDGroupspaceStorageCallback callback) throws PDStorageManagerException {
        if (TextUtils.isEmpty(token)) {
            throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
        }
        // The key wraps the token, so onStart and a null-result onError on the passed callback
        // identify the operation by that token key.
        final PDGroupspaceLinkKey key = new PDGroupspaceLinkKey(token);
        return startNewTask(EPDOperationType.LINK, key, callback, new BPDManager$OperationTask() {
            public void run() {
                try {
                    CloudSDKException error = checkEnvironment();
                    if (error != null) {
                        throw new PDStorageManagerException(error);
                    }
                    if (callback != null) {
                        callback.onStart(getOperationId(), key);
                    }
                    // The controller resolves the token to a group space item; a null result is
                    // reported as INVALID_PARAMETER.
                    IPDGroupspaceItem groupspaceItem = mPdCloudShareController.link(key, getRepositoryAccessInfo());
                    if (callback != null) {
                        if (groupspaceItem != null) {
                            callback.onEnd(getOperationId(), groupspaceItem);
                        } else {
                            callback.onError(getOperationId(), key, new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
                        }
                    }
                } catch (PDStorageManagerException e) {

                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), (IPDGroupspaceKey) PDGroupspaceLinkKey.getRoot(), e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }

        });
    }

    /**
     * A null key means the root; any key that is not a PDGroupspaceKey fails the cast. No page is
     * passed, so this always fetches the first page, and no paginated list callback is used.
     */
    @Override
    public String retrieveContentList(IPDGroupspaceKey key, String orderBy, int size, String filter, IPDBrowsableCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback) {
        PDGroupspaceKey grKey = (PDGroupspaceKey) key;
        if (grKey == null) {
            grKey = PDGroupspaceKey.getRoot();
        }
        return retrieveContentList(grKey, orderBy, size, null, filter, callback, null);
    }

    /**
     * onStart and errors go to the inherited mPDStorageCallback, while onEnd goes to the callback
     * argument. The item must come back with an owner. Its max size is taken from the sync
     * controller's repository info and stored through updateGroupspace before onEnd is sent.
     */
    @Override
    public String retrieve(final IPDGroupspaceKey key, final IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback) {
        return startNewTask(EPDOperationType.RETRIEVE, key, callback, new BPDManager$OperationTask() {
            public void run() {
                try {
                    CloudSDKException error = checkEnvironment();
                    if (error != null) {
                        throw new PDStorageManagerException(error);
                    }
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), key);
                    }
                    // Access info is looked up by the key's own repository id rather than through
                    // getRepositoryAccessInfo, and is used both for the retrieval and the size
                    // query.
                    IAuthenticationManagerEx authenticationManager = (IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager();
                    IAccessInfo accessInfo = authenticationManager.getRepositoryAccessInfo(
                            key.getRepositoryId());
                    IPDGroupspaceItem groupspaceItem = mPdCloudShareController.retrieveGroupspace((PDGroupspaceKey) key, mPDStorageCallback, accessInfo);
                    if (groupspaceItem == null) {
                        throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
                    }
                    // A group space without an owner fails with a message naming the key, so onEnd
                    // never receives an ownerless item.
                    if (groupspaceItem.getGroupspaceOwner() == null) {
                        throw new PDStorageManagerException("No owner identified for group space " + key);
                    }

                    // The repository info is dereferenced directly, so the sync controller must
                    // return a non-null value for this repository.
                    long groupspaceSize = PDStorageControllerFactory.getInstanceSyncController(mContext).getRepositoryInfo(key.getRepositoryId(), accessInfo).getMaxSize();
                    groupspaceItem.setMaxSize(groupspaceSize);
                    mCloudShareController.updateGroupspace(groupspaceItem);
                    if (callback != null) {
                        if (groupspaceItem != null) {
                            callback.onEnd(getOperationId(), groupspaceItem);
                        } else {
                            callback.onError(getOperationId(), key, new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
                        }
                    }
                } catch (PDStorageManagerException e) {
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), key, e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }

        });
    }

    /**
     * item.getKey() is called before the task is built, so a null item throws NullPointerException
     * in the caller's thread. The callback argument only goes to startNewTask; events in the task
     * go to mPDStorageCallback.
     */
    @Override
    public String create(final IPDGroupspaceItem item, IPDMediaKey key, final IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback) {
        return startNewTask(EPDOperationType.CREATE, item.getKey(), callback, new BPDManager$OperationTask() {
            public void run() {
                try {
                    CloudSDKException error = checkEnvironment();
                    if (error != null) {
                        throw new PDStorageManagerException(error);
                    }
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), item.getKey());
                    }

                    // The access token is read before the create call, and that value is later
                    // stored in the new repository's access info.
                    String accessToken = getAccessToken();
                    PDGroupspaceItem groupspaceItem = (PDGroupspaceItem) PDStorageControllerFactory.getInstanceSyncController(mContext).createGroupspace((PDGroupspaceItem) item, mPDStorageCallback, getRepositoryAccessInfo());
                    // Reset the dirty flag
                    ((PDGroupspaceItem) item).resetDirty();
                    if (mPDStorageCallback != null) {

                        if (groupspaceItem != null) {
                            // The cast requires the SDK's authentication manager to be an
                            // ATPAuthenticationManager; any other type throws ClassCastException
                            // inside the task.
                            ATPAuthenticationManager authenticationManager = (ATPAuthenticationManager) CloudSDK.getInstance().getAuthenticationManager();
                            String onMS = authenticationManager.getAuthenticationInfo().getUserid();
                            // The new repository is registered as the caller's own, with the
                            // current user id as onMS, so later lookups by its repository id in
                            // retrieve and expunge see it as mine.
                            AccessInfoImpl accessInfo = new AccessInfoImpl(groupspaceItem.getName(), groupspaceItem.getKey().getRepositoryId(), new Date(), true, onMS);
                            accessInfo.setAccessToken(accessToken);
                            accessInfo.setMine(true);
                            authenticationManager.addRepository(accessInfo);

                            mPDStorageCallback.onEnd(getOperationId(), groupspaceItem);
                        } else {
                            mPDStorageCallback.onError(getOperationId(), item.getKey(), new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
                        }
                    }
                } catch (PDStorageManagerException e) {
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), item.getKey(), e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }

        });
    }

    /**
     * Only an owner may replace: others get MISSING_PERMISSION after onStart. A name change
     * renames through mPdCloudShareController, and a size change then resizes through the sync
     * controller. Resizing works on the result of the rename, so a renamed and resized item goes
     * through both calls in order. A null result from either step becomes INVALID_PARAMETER.
     */
    @Override
    public String replace(final IPDGroupspaceItem item, final IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback) {
        return startNewTask(EPDOperationType.REPLACE, item.getKey(), callback, new BPDManager$OperationTask() {
            public void run() {
                try {
                    CloudSDKException error = checkEnvironment();
                    if (error != null) {
                        throw new PDStorageManagerException(error);
                    }
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), item.getKey());
                    }
                    // if owner
                    if (!item.isOwner()) {
                        throw new PDStorageManagerException(ErrorCode.MISSING_PERMISSION, "The client is not the owner of the groupspace.");
                    }
                    IPDGroupspaceItem groupspaceItem = item;
                    // pdItem is the same object as item, so the change flags checked below and the
                    // values set after resetDirty all act on the caller's item.
                    PDGroupspaceItem pdItem = (PDGroupspaceItem)item;
                    if (pdItem.nameHasChanged()) {
                        // Rename
                        groupspaceItem = mPdCloudShareController.renameGroupspace((PDGroupspaceItem) item, mPDStorageCallback, getRepositoryAccessInfo());
                    }

                    if (groupspaceItem == null) {
                        throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
                    }
                    // Example: with only the name changed, the rename runs, this check is false,
                    // and groupspaceItem stays the renamed result.
                    if (pdItem.maxSizeHasChanged()) {
                        groupspaceItem = PDStorageControllerFactory.getInstanceSyncController(mContext).changeGroupspaceSize((PDGroupspaceItem) groupspaceItem, mPDStorageCallback, getRepositoryAccessInfo());
                    }
                    if (groupspaceItem == null) {
                        throw new PDStorageManagerException(ErrorCode.INVALID_PARAMETER);
                    }
                    // Reset the dirty flag
                    ((PDGroupspaceItem) item).resetDirty();
                    // The name and size returned by the backend are copied back into the caller's
                    // item after the dirty flag is cleared.
                    pdItem.setNameEx(groupspaceItem.getName());
                    pdItem.setMaxSizeEx(groupspaceItem.getMaxSize());
                    // Saves the updated name, size, member count and owner flag in the share
                    // metadata, using the caller's item now holding the returned values.
                    mCloudShareController.updateShare(item.getId(), pdItem.getKey().getRepositoryId(), item.getName(), item.getMaxSize(), item.getMemberCount(), item.isOwner());
                    if (mPDStorageCallback != null) {
                        if (groupspaceItem != null) {
                            // onEnd receives the caller's updated item, not the object returned by
                            // the controllers.
                            mPDStorageCallback.onEnd(getOperationId(), item);
                        } else {
                            mPDStorageCallback.onError(getOperationId(), item.getKey(), new PDStorageManagerException(ErrorCode.INVALID_PARAMETER));
                        }
                    }
                } catch (PDStorageManagerException e) {
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), item.getKey(), e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }

        });
    }

    /**
     * A repository that is mine is deleted through the sync controller; any other is left through
     * mPdCloudShareController with access info looked up by repository id. Either way the share
     * metadata for the key's id is then deleted, and onEnd receives a new item built from the key
     * alone.
     */
    @Override
    public String expunge(final IPDGroupspaceKey key, final IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback) {
        return startNewTask(EPDOperationType.EXPUNGE, key, callback, new BPDManager$OperationTask() {
            public void run() {
                try {
                    CloudSDKException error = checkEnvironment();
                    if (error != null) {
                        throw new PDStorageManagerException(error);
                    }
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), key);
                    }
                    if (isThisRepositoryMine(key.getRepositoryId())) {
                        PDStorageControllerFactory.getInstanceSyncController(mContext).deleteGroupspace((PDGroupspaceKey) key, mPDStorageCallback, getRepositoryAccessInfo());
                    } else {
                        IAuthenticationManagerEx authenticationManager = (IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager();
                        IAccessInfo accessInfo = authenticationManager.getRepositoryAccessInfo(key.getRepositoryId());
                        mPdCloudShareController.leave((PDGroupspaceKey) key, accessInfo);
                    }
                    // Remove the share metadata
                    mCloudShareController.deleteGroupspaceShareMeta(((PDGroupspaceKey) key).getId());
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onEnd(getOperationId(), new PDGroupspaceItem(key));
                    }
                } catch (PDStorageManagerException e) {
                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), key, e);
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }

        });
    }

    /**
     * Delegates to the base resume with the flag set to true.
     */
    @Override
    public String resume(String idOperation, IPDStorageResumeCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback) throws PDStorageManagerException{
        return resume(idOperation, callback, true);
    }

    /**
     * Builds the item locally only: nothing is sent to the backend until it is passed to create.
     * The item is marked as owned, and the name goes both to the constructor and to setNameEx.
     */
    @Override
    public IPDGroupspaceItem createItem(String name, long maxSize) {
        String itemName = name;
        PDGroupspaceItem item = new PDGroupspaceItem(itemName);
        item.setNameEx(name);
        item.setOwner(true);
        item.setMaxSizeEx(maxSize);
        return item;
    }

    /**
     * The display name is firstName, a space and lastName joined by Java string concatenation, so
     * a null first name with last name "X" gives "null X".
     */
    @Override
    public IPDMemberItem createMemberItem(String firstName, String lastName, String eMail, String mSISDN, EPDPermission permission) {
        PDMemberItem item = new PDMemberItem(firstName + " " + lastName);
        item.setFirstName(firstName);
        item.setLastName(lastName);
        item.setEmail(eMail);
        item.setMSISDN(mSISDN);
        item.setPermission(permission);
        return item;
    }

    /**
     * The environment is checked here before any task starts. On error the callback, if present,
     * gets onError with a null operation id, no task is registered, and null is returned.
     * Otherwise a PDStorageMemberOperationThread carries the task and callback and myStartNewTask
     * registers it.
     */
    protected String startNewMemberTask(final EPDOperationType eOperation, final IPDGroupspaceKey key, final IPDGroupspaceStorageMembersCallback callback, final BPDManager$OperationTask task) {
        String operationId = null;
        CloudSDKException error = checkEnvironment();
        if (error != null) {
            if (callback != null) {
                callback.onError(null, key, new PDStorageManagerException(error));
            }
        } else {
            operationId = myStartNewTask(eOperation, key, task, new PDStorageMemberOperationThread<>(eOperation, key, task, callback));
        }
        return operationId;
    }

    /**
     * Serves the first-page request with a browsable callback and the next-page request with a
     * paginated list callback; either may be null, and every event goes to each one present.
     * startNewTask gets a null callback, so reporting happens only from inside the task.
     */
    private String retrieveContentList(final PDGroupspaceKey key, final String orderBy, final int size, final IPage page, final String filter, final IPDBrowsableCallback<IPDGroupspaceKey, IPDGroupspaceItem> callback, final IPDPaginatedListCallback paginatedListCallback) {
        return startNewTask(EPDOperationType.RETRIEVECONTENTLIST, key, null, new BPDManager$OperationTask() {
            public void run() {
                try {
                    CloudSDKException e = checkEnvironment();
                    if (e != null) {
                        throw new PDStorageManagerException(e);
                    }
                    if (callback != null) {
                        callback.onStart(getOperationId(), key);
                    }
                    IAuthenticationManagerEx iAuthenticationManagerEx = (IAuthenticationManagerEx)CloudSDK.getInstance().getAuthenticationManager();
                    // No further page to fetch
                    if ((page != null) && (((PageImpl)page).getNextCursor() == null)) {
                        if (callback != null) {
                            callback.onEnd(getOperationId(), key, null);
                        }
                        if (paginatedListCallback != null) {
                            paginatedListCallback.onSuccess(null);
                        }
                        return;
                    }
                    // Stays false when there is no authentication manager or no access info for
                    // the key's repository.
                    boolean itsMineRepo = false;
                    if (iAuthenticationManagerEx != null) {
                        IAccessInfo ai = iAuthenticationManagerEx.getRepositoryAccessInfo(key.getRepositoryId());
                        if (ai != null) {
                            itsMineRepo = ai.isMine();
                        }
                    }
                    // A root key lists with a null id; the cursor is that of the previous page, or
                    // null for the first request.
                    PDGroupspaceItemList items = mCloudShareController.getShares(key.isRoot() ? null : key.getId(), itsMineRepo, "groupspace", orderBy, size, (page == null) ? null : ((PageImpl)page).getNextCursor(), filter);
                    // An empty result, null or with a total count of zero, is reported as an end
                    // with a null list rather than an error.
                    if ( (items == null) || ((items.getTotalCount() == 0))){
                        if (callback != null) {
                            callback.onEnd(getOperationId(), key, null);
                        }
                        if (paginatedListCallback != null) {
                            paginatedListCallback.onSuccess(null);
                        }
                        return;
                    }
                    // The page index is 1 for the first request and one more than the previous
                    // page after that: a previous index of 2 gives 3.
                    PaginatedListImpl<IPDGroupspaceKey, IPDGroupspaceItem> paginatedList = createPaginatedList(items.getGroupspaceItemList(), (page == null) ? 1 : page.getIndex() + 1);
                    // From here on this local page hides the page parameter, so the cursor and
                    // index arithmetic below use the newly built page.
                    PageImpl page = (PageImpl)paginatedList.getCurrentPage();
                    // A null next link becomes a null cursor, which makes the next
                    // retrieveNextContent call end at once through the check above.
                    page.setNextCursor(items.getNextLink());
                    int nTotalNumberOfItems = items.getTotalCount();
                    paginatedList.setTotalItems(nTotalNumberOfItems);
                    if (nTotalNumberOfItems > 0) {
                        // Rounds the page count up: 45 items with size 20 give 2 plus 1, so 3
                        // pages, while 40 give exactly 2. size must be non-zero here, since it is
                        // the divisor.
                        paginatedList.setTotalPages(nTotalNumberOfItems / size + ((nTotalNumberOfItems % size > 0) ? 1 : 0));
                    } else {
                        paginatedList.setTotalPages(0);
                    }
                    paginatedList.setPagesSize(size);
                    // Links the list back to this manager and the current operation id, which
                    // retrieveNextContent later uses to look up the key for the next page.
                    paginatedList.setIPageScrolling(PDGroupspaceStorageManager.this, getOperationId());
                    if (callback != null) {
                        // Progress with totals and the page is sent before any per-item token or
                        // sync work starts.
                        callback.onProgress(getOperationId(), key, paginatedList.getTotalNumberOfItems(), paginatedList.getNumberOfPages(), page);
                    }
                    if (paginatedListCallback != null) {
                        paginatedListCallback.onProgress(paginatedList.getTotalNumberOfItems(), paginatedList.getNumberOfPages(), page);
                    }
                    // Refreshes tokens for all listed items in one call; the results are matched
                    // to items by share uid in the loop below.
                    List<ShareAuth> listShareAuth = mPdCloudShareController.refreshGroupspaceTokens(items.getGroupspaceItemList(), getRepositoryAccessInfo());
                    int index = 0;
                    // First pass: every item's share token is given to the controller. Items with
                    // a non-empty token are also registered with the authentication manager, owned
                    // or not, with the owner's uid as onMS.
                    for (IPDGroupspaceItem groupspaceItem : items.getGroupspaceItemList()) {
                        // instanceof is false for null, so this test skips null entries in the
                        // list.
                        if (groupspaceItem instanceof IPDGroupspaceItem) {
                            String accessToken = groupspaceItem.getShareToken();
                            // Set the share token
                            mCloudShareController.setToken(groupspaceItem, groupspaceItem.getShareToken());
                            if ((iAuthenticationManagerEx != null) && (!TextUtils.isEmpty(accessToken))) {
                                String onMS = groupspaceItem.getGroupspaceOwner().getUid();
                                AccessInfoImpl accessInfo = new AccessInfoImpl(groupspaceItem.getName(), groupspaceItem.getKey().getRepositoryId(), new Date(), true, onMS);
                                accessInfo.setAccessToken(accessToken);
                                accessInfo.setMine(groupspaceItem.isOwner());
                                if (listShareAuth != null) {
                                    for (ShareAuth sharedAuth : listShareAuth) {
                                        // The first ShareAuth whose shareUid equals the item id
                                        // supplies the permissions; without a match none are set.
                                        if (groupspaceItem.getId().equals(sharedAuth.shareUid)) {
                                            accessInfo.setPermissions(sharedAuth.permissions);
                                            break;
                                        }
                                    }
                                }
                                iAuthenticationManagerEx.addRepository(accessInfo);
                            }
                        }
                    }
                    // Second pass: only items that have a token and for which repoSyncShare
                    // succeeds are saved through updateGroupspace and reported as SYNCED.
                    for (IPDGroupspaceItem groupspaceItem : items.getGroupspaceItemList()) {
                        if (groupspaceItem instanceof IPDGroupspaceItem) {
                            if ((!TextUtils.isEmpty(groupspaceItem.getShareToken()))
                                    ) {
                                if (mCloudShareController.repoSyncShare(groupspaceItem)) {
                                    mCloudShareController.updateGroupspace(groupspaceItem);
                                    // Position of the item across all pages
                                    int currentIndex = (page.getIndex() - 1) * size + index;
                                    if (callback != null) {
                                        callback.onProgressItem(getOperationId(), groupspaceItem, currentIndex, EPDStatus.SYNCED);
                                    }
                                    if (paginatedListCallback != null) {
                                        paginatedListCallback.onProgressItem(groupspaceItem, currentIndex, EPDStatus.SYNCED);
                                    }
                                }
                            }
                            // Counts every non-null item, synced or not, so positions follow list
                            // order rather than the number of synced items.
                            index++;
                        }
                    }
                    if (callback != null) {
                        callback.onEnd(getOperationId(), key, paginatedList);
                    }
                    if (paginatedListCallback != null) {
                        paginatedListCallback.onSuccess(paginatedList);
                    }
                } catch (PDStorageManagerException e) {
                    if (callback != null) {
                        callback.onError(getOperationId(), key, new PDBrowsableManagerException(e));
                    }
                    if (paginatedListCallback != null) {
                        paginatedListCallback.onError(new PDBrowsableManagerException(e));
                    }
                } finally {
                    removeTask(getOperationId());
                }
            }

        });
    }

    /**
     * Reuses the key of the operation stored under idOperation; orderBy and filter are passed as
     * null, and no browsable callback is used. Returns null without starting anything when no
     * operation is stored under that id.
     */
    @Override
    public String retrieveNextContent(String idOperation, int size, IPage page, IPDPaginatedListCallback callback) {
        BPDManager$BPDOperationThread thread = mOperationList.get(idOperation);
        return (thread != null) ? retrieveContentList((PDGroupspaceKey) thread.getPDKey(), null, size, page, null, null, callback) : null;
    }

    /**
     * Does nothing for null access info or an empty token. Otherwise the access info must be an
     * AccessInfoImpl and its token is replaced in place. An empty new token throws
     * OPERATION_FAILED and leaves the old token untouched.
     */
    public void refreshShareToken(IAccessInfo accessInfo) throws PDStorageManagerException {
        if ((accessInfo != null) && (!TextUtils.isEmpty(accessInfo.getAccessToken()))) {
            String newToken = mCloudShareController.refreshShareToken(accessInfo.getAccessToken());
            if (!TextUtils.isEmpty(newToken)) {
                ((AccessInfoImpl)accessInfo).setAccessToken(newToken);
            } else {
                throw new PDStorageManagerException(ErrorCode.OPERATION_FAILED);
            }
        }
    }
    
}
