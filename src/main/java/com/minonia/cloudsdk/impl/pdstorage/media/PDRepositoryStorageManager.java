/*
 * Creates and deletes storage repositories as background operation tasks started through
 * startNewTask from the base storage manager, whose String result is handed back to the caller.
 * Inside each task the environment is checked first, then the callback gets onStart, then the sync
 * controller from PDStorageControllerFactory does the repository work using the repository access
 * info, and onEnd or onError reports the outcome. Both tasks remove themselves by operation id in
 * a finally block, so a finished or failed operation does not stay registered with the base
 * manager. The createItem methods only build repository items in memory from a name and make no
 * storage call.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager.IPDBrowsableCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryStorageManager;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.BPDStorageManager;

import java.util.Map;

import lombok.SneakyThrows;

public class PDRepositoryStorageManager
        extends
        BPDStorageManager<IPDRepositoryKey, IPDRepositoryItem, IPDMediaKey, IPDStoragePreferences, IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem>, IPDStorageResumeCallback<IPDRepositoryKey, IPDRepositoryItem>>
        implements IPDRepositoryStorageManager {
    private static final String TAG = "PDRepositoryStorageManager";

    public PDRepositoryStorageManager(Context context) {
        // Set-up goes through the base class's init method instead of a super constructor call, so
        // the state the tasks read later, such as mContext and the callback field, relies on this
        // call happening here.
        super.init(context, "1");
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected String getOpsStoreName() {
        // Fixed store name for this manager class, which the base manager asks for to keep its
        // operations.
        return "OPS_STORE_PDRepositoryStorageManager";
    }

    public String retrieveContent(PDRepositoryKey pdRepositoryKey,
            IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> ipdStorageCallback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String retrieveContentList(IPDRepositoryKey ipdRepositoryKey, String s, int i, String s1,
            IPDBrowsableCallback<IPDRepositoryKey, IPDRepositoryItem> ipdBrowsableCallback)
            throws PDBrowsableManagerException {
        throw new PDBrowsableManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String retrieve(final IPDRepositoryKey pdRepositoryItem,
            IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> ipdStorageCallback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    // -----------------------------------------------------------------------------------------
    // IPDStorageManager Operations
    // -----------------------------------------------------------------------------------------

    @Override
    public String create(final IPDRepositoryItem item, final IPDMediaKey metadataKey,
            final IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> pdStorageCallback) {
        // The task is keyed by item.getKey(), and that call runs here on the calling thread, so a
        // null item throws at once instead of inside the task.
        return startNewTask(EPDOperationType.CREATE, item.getKey(), pdStorageCallback,
                new BPDManager$OperationTask() {
                    public void run() {
                        try {
                            // checkEnvironment returns a problem instead of throwing it; wrapping
                            // it sends control to the catch below, so the callback gets onError
                            // without ever having had onStart.
                            CloudSDKException exception = checkEnvironment();
                            if (exception != null) {
                                throw new PDStorageManagerException(exception);

                            }

                            // The callback field may be null, so each notification is guarded, and
                            // the repository is still created without one.
                            if (mPDStorageCallback != null) {
                                mPDStorageCallback.onStart(getOperationId(), item.getKey());
                            }

                            // Because of the cast, the item must be this package's
                            // PDRepositoryItem; another IPDRepositoryItem implementation raises
                            // ClassCastException, which the catch does not handle, so onError is
                            // skipped but the finally block still removes the task.
                            PDRepositoryItem pdRepositoryItemDone = PDStorageControllerFactory
                                    .getInstanceSyncController(mContext).createRepository((PDRepositoryItem) item,
                                            mPDStorageCallback, getRepositoryAccessInfo());

                            if (mPDStorageCallback != null) {
                                // onEnd receives the item returned by the controller, not the item
                                // passed in, so callers should read results from this argument.
                                mPDStorageCallback.onEnd(getOperationId(), pdRepositoryItemDone);
                            }

                        } catch (PDStorageManagerException storageManagerException) {

                            if (mPDStorageCallback != null) {
                                mPDStorageCallback.onError(getOperationId(), item.getKey(),
                                        storageManagerException);
                            }
                        } finally {
                            // Runs after success, after a reported error and after any unchecked
                            // exception alike, so the operation id is released in every case.
                            removeTask(getOperationId());
                        }
                    }
                });

    }

    @Override
    public String replace(IPDRepositoryItem ipdRepositoryItem,
            IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> ipdStorageCallback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String expunge(final IPDRepositoryKey key,
            final IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> ipdStorageCallback) {
        // Same task shape as create, keyed directly by the given key; the callback is the one
        // passed to startNewTask.
        return startNewTask(EPDOperationType.EXPUNGE, key, ipdStorageCallback, new BPDManager$OperationTask() {
            public void run() {
                try {
                    // A failing environment check goes straight to onError, and no delete request
                    // is made.
                    CloudSDKException exception = checkEnvironment();
                    if (exception != null) {
                        throw new PDStorageManagerException(exception);
                    }

                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onStart(getOperationId(), key);
                    }

                    // The cast requires the key to be this package's PDRepositoryKey; the call
                    // returns nothing, so success means only that it did not throw.
                    PDStorageControllerFactory.getInstanceSyncController(mContext)
                            .deleteRepository((PDRepositoryKey) key, mPDStorageCallback,
                                    getRepositoryAccessInfo());

                    if (mPDStorageCallback != null) {
                        // Deletion yields no item, so onEnd gets a fresh PDRepositoryItem wrapping
                        // just the deleted key, with no other attributes filled in.
                        mPDStorageCallback.onEnd(getOperationId(), new PDRepositoryItem(key));
                    }

                } catch (PDStorageManagerException storageManagerException) {

                    if (mPDStorageCallback != null) {
                        mPDStorageCallback.onError(getOperationId(), key,
                                storageManagerException);
                    }
                } finally {
                    // Releases the operation id on every exit path, the same way create does.
                    removeTask(getOperationId());
                }
            }
        });

    }

    @Override
    public void cancelOperations() throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public void pauseOperations() throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public void resumeOperations(
            IPDStorageResumeCallback<IPDRepositoryKey, IPDRepositoryItem> pdStorageCallback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    @SneakyThrows
    public void cancel(String idOperation) {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public void pause(String idOperation) throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String resume(String idOperation,
            IPDStorageResumeCallback<IPDRepositoryKey, IPDRepositoryItem> pdStorageCallback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String add(IPDMediaItem<IPDMediaKey> item, IPDMediaKey metadataKeyValue,
            IPDStorageCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> pdStorageCallback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public String remove(IPDMediaKey pdRepositoryKey, IPDMediaKey mediaKey,
            IPDStorageCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> ipdStorageCallback)
            throws PDStorageManagerException {
        throw new PDStorageManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
    }

    @Override
    public IPDRepositoryItem createItem(String name) {
        // The name becomes the repository key; the item exists only in memory until it is passed
        // to create.
        return new PDRepositoryItem(new PDRepositoryKey(name));
    }

    @Override
    public IPDRepositoryItem createItem(String name, Map<String, String> properties) {
        PDRepositoryItem pdRepositoryItem = new PDRepositoryItem(new PDRepositoryKey(name));
        // Besides the name-based key, the given properties become the item's client attributes;
        // otherwise the result matches createItem(name).
        pdRepositoryItem.setClientAttributes(properties);
        return pdRepositoryItem;
    }

}
