package com.minonia.cloudsdk.impl.pdstorage;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.EPermission;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.impl.BPDManager;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread$IPausedData;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PDOperationImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Defines a base implementation (<i>Basic Implementation</i>) of a PDStorageManager.
 *
 * @param <K>
 *            A type extends {@link IPDKey}
 * @param <T>
 *            A type extends {@link IPDItem}<K>
 * @param <C>
 *            A type extends {@link IPDKey}
 * @param <P>
 *            A type of preferences extends {@link IPDStoragePreferences}
 * @param <O>
 *            A type of callback extends {@link IPDStorageCallback}<K, T>
 * @param <R>
 *            A type of callback extends {@link IPDStorageResumeCallback}<K, T>
 */
public abstract class BPDStorageManager<K extends IPDKey, T extends IPDItem<K>, C extends IPDKey, P extends IPDStoragePreferences, O extends IPDStorageManager.IPDStorageCallback<K, T>, R extends IPDStorageManager.IPDStorageResumeCallback<K, T>>
        extends BPDManager<K, T> {

    private static final String TAG = "BPDStorageManager";

    protected static final boolean LOCAL_DEBUG = true;

    /**
     * A list of observers implementing the {@link IPDStorageCallback} interface.
     */
    protected PDStorageCallbackObserverList<K, T, O> mPDStorageCallbackObserverList;

    /**
     * A list of observers implementing the {@link IPDStorageResumeCallback} interface.
     */
    protected PDStorageResumeCallbackObserverList<K, T, R> mPDStorageResumeCallbackObserverList;

    /**
     * A callback to do some stuff with starting, getting progress, information, sending the error and the end
     */
    public IPDStorageManager.IPDStorageCallback<K, T> mPDStorageCallback;

    /**
     * A callback interface  {@link IPDStorageResumeCallback} to receive information about a Pause "Resume a file" operation is done
     */
    protected IPDStorageManager.IPDStorageResumeCallback<K, T> mPDStorageResumeCallback;

    /**
     * Initializes the observer lists and the internal storage callbacks.
     *
     * @param context
     *            A {@link Context} reference to retrieve informations from the system.
     * @param strSDKKey
     *            Passed on to the superclass initialization.
     */
    @Override
    protected void init(Context context, String strSDKKey) {
        super.init(context, strSDKKey);
        this.mPDStorageCallbackObserverList = new PDStorageCallbackObserverList<>(mLog);
        this.mPDStorageResumeCallbackObserverList = new PDStorageResumeCallbackObserverList<>(mLog);
        // Each event first goes to every registered observer, then to the callback of the
        // operation itself. The per-operation callback is null when the ID is empty, unknown, or
        // belongs to a resume thread.
        this.mPDStorageCallback = new IPDStorageManager.IPDStorageCallback<K, T>() {

            @Override
            public void onStart(String operationId, K pdkey) {
                mPDStorageCallbackObserverList.onStart(operationId, pdkey);
                IPDStorageManager.IPDStorageCallback<K, T> miPDStorageCallback = getCallBack(operationId);
                if (miPDStorageCallback != null)
                    miPDStorageCallback.onStart(operationId, pdkey);
            }

            @Override
            public void onProgress(String operationId, K pdkey, StorageProgressInfo progressInfo) {
                mPDStorageCallbackObserverList.onProgress(operationId, pdkey, progressInfo);
                IPDStorageManager.IPDStorageCallback<K, T> miPDStorageCallback = getCallBack(operationId);
                if (miPDStorageCallback != null)
                    miPDStorageCallback.onProgress(operationId, pdkey, progressInfo);
            }

            @Override
            public void onError(String operationId, K pdkey, PDStorageManagerException error) {
                mPDStorageCallbackObserverList.onError(operationId, pdkey, error);
                IPDStorageManager.IPDStorageCallback<K, T> miPDStorageCallback = getCallBack(operationId);
                if (miPDStorageCallback != null)
                    miPDStorageCallback.onError(operationId, pdkey, error);
            }

            @Override
            public void onEnd(String operationId, T pditem) {
                mPDStorageCallbackObserverList.onEnd(operationId, pditem);
                IPDStorageManager.IPDStorageCallback<K, T> miPDStorageCallback = getCallBack(operationId);
                if (miPDStorageCallback != null)
                    miPDStorageCallback.onEnd(operationId, pditem);
            }
        };
        // Same order as above: observers first, then the callback kept on a resume thread for that
        // ID.
        this.mPDStorageResumeCallback = new IPDStorageManager.IPDStorageResumeCallback<K, T>() {

            @Override
            public void onStart(String operationId, IPDOperation operation, K pdkey) {
                mPDStorageResumeCallbackObserverList.onStart(operationId, operation, pdkey);
                IPDStorageManager.IPDStorageResumeCallback<K, T> miPDStorageResumeCallback = getResumeCallBack(operationId);
                if (miPDStorageResumeCallback != null)
                    miPDStorageResumeCallback.onStart(operationId, operation, pdkey);
            }

            @Override
            public void onProgress(String operationId, IPDOperation operation, K pdkey,
                    StorageProgressInfo progressInfo) {
                mPDStorageResumeCallbackObserverList.onProgress(operationId, operation, pdkey, progressInfo);
                IPDStorageManager.IPDStorageResumeCallback<K, T> miPDStorageResumeCallback = getResumeCallBack(operationId);
                if (miPDStorageResumeCallback != null)
                    miPDStorageResumeCallback.onProgress(operationId, operation, pdkey, progressInfo);
            }

            @Override
            public void onError(String operationId, IPDOperation operation, K pdkey,
                    PDStorageManagerException error) {
                mPDStorageResumeCallbackObserverList.onError(operationId, operation, pdkey, error);
                IPDStorageManager.IPDStorageResumeCallback<K, T> miPDStorageResumeCallback = getResumeCallBack(operationId);
                if (miPDStorageResumeCallback != null)
                    miPDStorageResumeCallback.onError(operationId, operation, pdkey, error);
            }

            @Override
            public void onEnd(String operationId, IPDOperation operation, T pditem,
                    File destFolder) {
                mPDStorageResumeCallbackObserverList.onEnd(operationId, operation, pditem, destFolder);
                IPDStorageManager.IPDStorageResumeCallback<K, T> miPDStorageResumeCallback = getResumeCallBack(operationId);
                if (miPDStorageResumeCallback != null)
                    miPDStorageResumeCallback.onEnd(operationId, operation, pditem, destFolder);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // The shared controllers are closed before the superclass is closed.
        PDStorageControllerFactory.close();
        // Close superclass too
        super.close();
    }

    /**
     * Register the new {@link IPDStorageCallback}.
     *
     * @param callback
     */
    public void registerObserver(O callback) {
        // A null callback is ignored rather than added to the list.
        if (callback != null)
            mPDStorageCallbackObserverList.add(callback);
    }

    /**
     * Unregister the {@link IPDStorageCallback}.
     *
     * @param callback
     */
    public void unregisterObserver(O callback) {
        if (callback != null)
            mPDStorageCallbackObserverList.remove(callback);
    }

    /**
     * Register the new {@link IPDStorageResumeCallback}.
     *
     * @param callback
     */
    public void registerResumeObserver(R callback) {
        if (callback != null)
            mPDStorageResumeCallbackObserverList.add(callback);
    }

    /**
     * Unregister the {@link IPDStorageResumeCallback}.
     *
     * @param callback
     */
    public void unregisterResumeObserver(R callback) {
        if (callback != null)
            mPDStorageResumeCallbackObserverList.remove(callback);
    }

    /**
     * Retrieves the storage information of the logged user.
     *
     * @throws PDStorageManagerException
     */
    protected void getInfo() throws PDStorageManagerException {
        // No callback is passed, so the fetched information is not delivered to anyone.
        getInfo(null);
    }

    /**
     * Retrieves the storage information of the logged user asynchronously.
     *
     * @throws PDStorageManagerException
     */
    public void getInfo(final IPDStorageManager.IPDStorageInfoCallback callback) throws PDStorageManagerException {
        final IPDStorageController instanceSyncController = PDStorageControllerFactory
                .getInstanceSyncController(mContext);
        // keep the last storage information to give it to the caller immediately
        if (instanceSyncController.getCachedStorageInfo() != null) {
            if (callback != null)
                callback.onEnd(instanceSyncController.getCachedStorageInfo());
        }
        // The operation has no key and no storage callback, so getCallBack returns null for it;
        // results reach only the info callback captured here.
        startNewTask(EPDOperationType.GETINFO, null, null, new BPDManager$OperationTask() {

            @Override
            public void run() {
                try {
                    // The environment check runs inside the task, so an environment problem
                    // arrives through callback.onError rather than being thrown to the caller.
                    final CloudSDKException err = checkEnvironment();
                    if (err != null)
                        throw new PDStorageManagerException(err);
                    StorageInfo info = instanceSyncController.getStorageInfo(getRepositoryAccessInfo());
                    if (callback != null)
                        callback.onEnd(info);
                } catch (PDStorageManagerException error) {
                    if (callback != null)
                        callback.onError(error);
                }
                // Reached after success and after a PDStorageManagerException; any other exception
                // from the task skips it.
                removeTask(getOperationId());
            }
        });
    }

    /**
     * Allows to set some preferences to the {@link IPDStorageController} in order to control some of its behaviors.
     *
     * @param preferences
     */
    public void setPreference(IPDStoragePreferences preferences) {
        // default implementation
    }

    /**
     * Allows to get some preferences to the {@link IPDStorageController}.
     *
     * @return preferences
     */
    public IPDStoragePreferences getPreference() {
        // default implementation
        return null;
    }

    /**
     * Cancels all the Running and Pending Operations.
     *
     * @throws PDStorageManagerException
     */
    public void cancelOperations() throws PDStorageManagerException {
        if (!mOperationList.isEmpty()) {

            // create a list of each operation ID to be canceled
            List<String> lstIdOp;

            synchronized (mOperationList) {
                lstIdOp = new ArrayList<>(mOperationList.size());

                // cancels each thread and collects the IDs of the canceled ones
                for (BPDManager$BPDOperationThread value : mOperationList.values()) {
                    // Only entries with a non-empty operation ID are canceled; null entries and
                    // blank IDs are skipped and stay in the list.
                    if (value != null && !value.getIdOperation().isEmpty()) {
                        try {
                            if (false) {
                                // cancel() may throw a CloudSDKException without declaring it
                                throw (CloudSDKException) null;
                            }
                            // Called with false so no entry leaves mOperationList while its values
                            // are being iterated; the collected IDs are removed afterwards by
                            // removeTasks, still under the same lock.
                            this.cancel(value.getIdOperation(), false);
                            lstIdOp.add(value.getIdOperation());
                        } catch (CloudSDKException err) {
                            // The first failure ends the loop, so removeTasks is not reached for
                            // IDs already collected in this call.
                            throw new PDStorageManagerException(err.getCode());
                        }
                    }
                }

                removeTasks(lstIdOp);
            }
        }
    }

    private void removeTasks(List<String> lstIdOp) {
        // Null or empty lists are ignored, and blank IDs inside the list are skipped.
        if (lstIdOp != null && !lstIdOp.isEmpty()) {
            for (String idOp : lstIdOp) {
                if (!TextUtils.isEmpty(idOp)) {
                    cancelTask(idOp);
                }
            }
        }
    }

    /**
     * Cancels an operation.
     *
     * @param idOperation
     *            Defines the operation id.
     *
     * @throws PDStorageManagerException
     */
    public void cancel(final String idOperation) {
        // Removes the local operation as well as canceling it in the controller.
        cancel(idOperation, true);
    }

    /**
     * Cancels an operation.
     *
     * @param idOperation
     *            Defines the operation id.
     * @param bRemoveTask
     *            force to remove the local operation.
     *
     * @throws PDStorageManagerException
     */
    @SneakyThrows
    protected void cancel(final String idOperation, boolean bRemoveTask) {
        // first set the operation state to the CANCELING state to be able to track this operation state
        // when canceling.
        try {
            // Set before asking the controller, so the CANCELING state can already be observed
            // while cancellation is in progress.
            setTaskState(idOperation, EPDOperationState.CANCELING);
            IPDStorageController instanceSyncController = PDStorageControllerFactory.getInstanceSyncController(mContext);
            instanceSyncController.cancel(idOperation);
            // cancelOperations passes false so it can remove all canceled entries after its loop.
            if (bRemoveTask)
                cancelTask(idOperation);
            return;
        } catch (CloudSDKException err) {
            // @SneakyThrows lets this checked exception escape even though the method does not
            // declare it, so the public cancel(String) can throw it too.
            throw new PDStorageManagerException(err.getCode());
        }
    }

    /**
     * Pauses all the Running and Pending Operations.
     *
     * @throws PDStorageManagerException
     */
    public void pauseOperations() throws PDStorageManagerException {
        if (!mOperationList.isEmpty()) {
            // create a list of each operation ID to be removed
            List<String> lstIdOp;

            synchronized (mOperationList) {
                lstIdOp = new ArrayList<>(mOperationList.size());
                // pause each thread and collect the IDs of the ones without paused data
                for (BPDManager$BPDOperationThread value : mOperationList.values()) {
                    if (value != null && !value.getIdOperation().isEmpty()) {
                        // A null result means there was nothing to keep, so the operation is
                        // collected for removal; operations that returned paused data stay in the
                        // list so they can be resumed later.
                        if (pause(value.getIdOperation(), false) == null)
                            lstIdOp.add(value.getIdOperation());
                    }
                }

                removeTasks(lstIdOp);
            }
        }
    }

    /**
     * Pauses a operation.
     *
     * @param idOperation
     * @throws PDStorageManagerException
     */
    public void pause(String idOperation) throws PDStorageManagerException {
        pause(idOperation, true);
    }

    /**
     * Pauses a operation.
     *
     * @param idOperation
     * @param bRemoveTask
     * @throws PDStorageManagerException
     */
    protected BPDManager$BPDOperationThread$IPausedData pause(String idOperation, boolean bRemoveTask) throws PDStorageManagerException {
        // first set the operation state to the PAUSING state to be able to track this operation state
        // when pausing.
        try {
            // Set before asking the controller, so the PAUSING state can already be observed while
            // the pause is in progress.
            setTaskState(idOperation, EPDOperationState.PAUSING);
            IPDStorageController instanceSyncController = PDStorageControllerFactory.getInstanceSyncController(mContext);
            BPDManager$BPDOperationThread$IPausedData pauseData = instanceSyncController.pause(idOperation);
            // Without paused data the operation cannot be resumed, so it is treated as canceled.
            // When the entry is kept, it is left in the CANCELED state for the caller to remove.
            if (pauseData == null) {
                // in the case of there's no data to set in the pause
                // cancel the operation.
                if (bRemoveTask)
                    cancelTask(idOperation);
                else
                    setTaskState(idOperation, EPDOperationState.CANCELED);
            } else {
                // The entry stays in the list together with its paused data; resumeTask later uses
                // this data.
                pauseTask(idOperation, pauseData);
            }
            return pauseData;
        } catch (CloudSDKException err) {
            // A failed pause leaves the operation TERMINATED, not PAUSING.
            setTaskState(idOperation, EPDOperationState.TERMINATED);
            throw new PDStorageManagerException(err.getCode());
        }
    }

    /**
     * Resumes all possible operations.
     *
     * @throws PDStorageManagerException
     */
    public void resumeOperations(final IPDStorageManager.IPDStorageResumeCallback<K, T> callback) throws PDStorageManagerException {
        if (!mOperationList.isEmpty()) {

            List<String> lstIdOp;

            synchronized (mOperationList) {
                // create a list of each operation ID that was resumed
                lstIdOp = new ArrayList<>(mOperationList.size());

                // resume each thread and collect the IDs of the resumed ones
                for (BPDManager$BPDOperationThread value : new ArrayList<>(mOperationList.values())) {
                    if (value != null && !value.getIdOperation().isEmpty()) {
                        // Passing false keeps the paused entry inside the resume task; the old IDs
                        // are removed here afterwards instead. A null result means the error
                        // already went to the resume callback, so that entry is left in place.
                        String idOp = resume(value.getIdOperation(), callback, false);
                        if (idOp != null) {
                            lstIdOp.add(value.getIdOperation());
                        }
                    }
                }

                removeTasks(lstIdOp);
            }
        }
    }

    /**
     * Resumes a pause-operation.
     *
     * @param idOperation
     *            Defines the operation id.
     * @param callback
     *            Defines the {@link IPDStorageResumeCallback} associated to this type of resume-operation.
     * @param bRemoveTask
     *            force to remove the paused operation.
     * @return Returns the new resume-operation id, or null when the error was reported to the resume callback.
     * @throws PDStorageManagerException
     */
    protected String resume(final String idOperation, final IPDStorageManager.IPDStorageResumeCallback<K, T> callback, final boolean bRemoveTask)
            throws PDStorageManagerException {
        String strNewOp;
        try {
            // Null when idOperation is not a known operation; the exception is handled by the
            // catch below.
            final BPDManager$BPDOperationThread thread = resumeTask(idOperation);
            if (thread == null)
                throw new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_FAILED, "Cannot resume the unknown operation "
                        + idOperation);

            // Both values are read before the new task starts, because with bRemoveTask the task
            // removes the paused entry before the controller resume call needs them.
            final PDOperationImpl ipdOperation = (PDOperationImpl) getIPDOperation(idOperation);
            final BPDManager$BPDOperationThread$IPausedData pausedData = thread.getPausedData();
            // The caller's callback is stored on the new resume thread, so it is reached through
            // getResumeCallBack under the new operation ID.
            strNewOp = startNewResumeTask(thread.getType(), (K) thread.getPDKey(), (R) callback, new BPDManager$OperationTask() {
                @Override
                public void run() {
                    try {
                        final CloudSDKException err = checkEnvironment();
                        if (err != null) {
                            // An environment error is reported with null IDs and no operation; the
                            // return still runs the finally block, which drops the new task.
                            if (callback != null)
                                callback.onError(null, null, null, new PDStorageManagerException(err));
                            return;
                        }

                        if (bRemoveTask) {
                            setTaskState(idOperation, EPDOperationState.CANCELED);
                            removeTask(idOperation);
                        }

                        IPDStorageController instanceSyncController = PDStorageControllerFactory
                                .getInstanceSyncController(mContext);
                        // Events go through mPDStorageResumeCallback, which fans out to the
                        // registered observers and then to the callback kept on the thread for
                        // getOperationId(), the new ID rather than idOperation.
                        instanceSyncController.resume(getOperationId(), ipdOperation, pausedData,
                                mPDStorageResumeCallback);
                    } finally {
                        // Once the new task is removed, getResumeCallBack finds nothing for its
                        // ID, so any later event reaches only the observers.
                        removeTask(getOperationId());
                    }
                }
            });

        } catch (PDStorageManagerException err) {
            // Null only before init has run. Otherwise the error is reported to observers and to
            // any callback registered for idOperation, and null is returned instead of throwing.
            if (mPDStorageResumeCallback == null) {
                throw err;
            } else {
                mPDStorageResumeCallback.onError(idOperation, getIPDOperation(idOperation), null, err);
                strNewOp = null;
            }
        }
        return strNewOp;
    }

    /**
     * The default accepts everything; subclasses may reject parameters by returning false.
     */
    protected boolean checkParameters(IPDItem<K> pdItem, IPDStorageManager.IPDStorageCallback<K, T> callback) {
        // default implementation accepts any parameters
        return true;
    }

    protected boolean checkEnvironment(IPDBrowsableManager.IPDBrowsableCallback<K, T> callback) {
        final CloudSDKException err = checkEnvironment();
        if (err != null) {
            // The error is passed to the callback with null IDs; callers only see false.
            if (callback != null)
                callback.onError(null, null, new PDBrowsableManagerException(err));
            return false;
        } else
            return true;
    }

    protected boolean checkEnvironment(final IPDStorageManager.IPDStorageCallback<K, T> callback) {
        final CloudSDKException err = checkEnvironment();
        if (err != null) {
            // The error is passed to the callback with null IDs; callers only see false.
            if (callback != null)
                callback.onError(null, null, new PDStorageManagerException(err));
            return false;
        } else
            return true;
    }

    protected String startNewTask(EPDOperationType operationType, K pdKey, O callback, BPDManager$OperationTask task) {
        // The thread type decides the lookup: getCallBack only finds callbacks stored on this
        // thread type.
        BPDManager$BPDOperationThread thread = new BPDStorageManager$PDStorageOperationThread<>(operationType, pdKey, task, callback);
        return myStartNewTask(operationType, pdKey, task, thread);
    }

    protected String startNewResumeTask(EPDOperationType operationType, K pdKey, R callback, BPDManager$OperationTask task) {
        // Resume threads are only visible to getResumeCallBack.
        BPDManager$BPDOperationThread thread = new BPDStorageManager$PDStorageResumeOperationThread<>(operationType, pdKey, task, callback);
        return myStartNewTask(operationType, pdKey, task, thread);
    }

    @SuppressWarnings("unchecked")
    final IPDStorageManager.IPDStorageCallback<K, T> getCallBack(String operationId) {
        IPDStorageManager.IPDStorageCallback<K, T> miPDStorageCallback = null;
        // An ID present in the list but held by a different thread type yields null, not a
        // ClassCastException.
        if (!TextUtils.isEmpty(operationId) && mOperationList.containsKey(operationId)
                && mOperationList.get(operationId) instanceof BPDStorageManager$PDStorageOperationThread<?, ?, ?>) {
            BPDStorageManager$PDStorageOperationThread<K, T, O> thread = (BPDStorageManager$PDStorageOperationThread<K, T, O>) mOperationList
                    .get(operationId);
            if (thread != null)
                miPDStorageCallback = thread.miPDStorageCallback;
        }
        return miPDStorageCallback;
    }

    @SuppressWarnings("unchecked")
    final IPDStorageManager.IPDStorageResumeCallback<K, T> getResumeCallBack(String operationId) {
        IPDStorageManager.IPDStorageResumeCallback<K, T> miPDStorageResumeCallback = null;
        if (!TextUtils.isEmpty(operationId) && mOperationList.containsKey(operationId)
                && mOperationList.get(operationId) instanceof BPDStorageManager$PDStorageResumeOperationThread<?, ?, ?>) {
            BPDStorageManager$PDStorageResumeOperationThread<K, T, R> thread = (BPDStorageManager$PDStorageResumeOperationThread<K, T, R>) mOperationList
                    .get(operationId);
            if (thread != null)
                miPDStorageResumeCallback = thread.miPDStorageResumeCallback;
        }
        return miPDStorageResumeCallback;
    }

    /**
     * Check if the repository is mine or shared.
     *
     * @param repositoryId The repository id related to the access info.
     *
     * @return true if the access info is a personal.
     */
    public boolean isThisRepositoryMine(String repositoryId) throws PDStorageManagerException {
        IAuthenticationManagerEx authManager = (IAuthenticationManagerEx) CloudSDK.getInstance()
                .getAuthenticationManager();
        IAccessInfo accessInfo = authManager.getRepositoryAccessInfo(repositoryId);
        // A repository without access info is an error here, unlike checkWritePermission, which
        // treats it as writable.
        if (accessInfo != null) {
            return accessInfo.isMine();
        } else
            throw new PDStorageManagerException("no authentication info associated to the repository " + repositoryId);
    }

    /**
     * Check if the current access info, of the current repo id, has write permission.
     *
     * @return true if the current access info has write permission.
     */
    public boolean checkWritePermission() {
        IAuthenticationManagerEx authManager = (IAuthenticationManagerEx) CloudSDK.getInstance()
                .getAuthenticationManager();
        AccessInfoImpl accessInfo = (AccessInfoImpl) authManager.getRepositoryAccessInfo(mIDRepository);
        // Defaults to writable. Without access info, or for a repository that is not shared, the
        // result is true; a shared repository is writable only with READWRITE, so READ gives
        // false.
        boolean bHasWritePermission = true;
        if (accessInfo != null) {
            if (accessInfo.getShared()) {
                bHasWritePermission = accessInfo.getPermissions() == EPermission.READWRITE;
            }
        }
        return bHasWritePermission;
    }

}
