package com.minonia.cloudsdk.impl.pdsync;

import android.content.Context;
import android.content.Intent;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;
import com.minonia.cloudsdk.api.pdsync.SyncProgressInfo;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.BPDManager;

/**
 * this class representing the base sync manager
 * 
 * 
 * 
 * @param <K>
 *            Key
 * @param <T>
 *            Personal Data item
 * @param <P>
 *            Preferences
 */
public abstract class BPDSyncManager<K extends IPDKey, T extends IPDItem<K>, P extends IPDSyncPreferences, S extends PDSyncParameter>
        extends BPDManager<K, T> {

    /** Tag **/
    private static final String TAG = "BPDSyncManager";

    /**
     * Sync Service Name, suffix for full package name
     **/
    protected static final String SERVICE_NAME = ".CloudSDKSyncAdapterService";
    /**
     * Long running task thread to avoid to block interface, it is usefull for
     * asynchronous methods.
     * 
     */
    protected class PDSyncOperationThread extends
            BPDManager$BPDOperationThread {

        /** Callback (listener) of the sync operation **/
        protected final IPDSyncManager$IPDSyncCallback<K, T> miPDSyncCallback;

        /**
         * Constructor
         * 
         * @param type
         *            type of operation
         * @param itemKey
         *            item key
         * @param operationTask
         *            item operation task
         * @param callback
         *            callback (listener)
         */
        protected PDSyncOperationThread(EPDOperationType type, K itemKey,
                BPDManager$OperationTask operationTask,
                IPDSyncManager$IPDSyncCallback<K, T> callback) {
            // The callback is kept here under its sync type, so getCallBack can read it
            // directly from the thread.
            super(type, itemKey, operationTask);
            miPDSyncCallback = callback;
        }
    }

    /**
     * Observer list
     */
    protected PDSyncCallbackObserverList<K, T> mPDSyncCallbackObserverList;

    /**
     * Callback used to call observer from basesdk to the real interface
     * implementation layer
     */
    public IPDSyncManager$IPDSyncCallback<K, T> mPDSyncCallback;

     /**
      * The observer list and the dispatching callback are built here. registerObserver,
      * unregisterObserver and mPDSyncCallback all use them, so none of these may be used before
      * init.
      */
     protected void init(Context context,String platform){
    	
       super.init(context, platform);        
       mPDSyncCallbackObserverList = new PDSyncCallbackObserverList<K, T>(mLog);

        // Every event goes to the registered observers first and then to the callback of the
        // running sync operation. Keep this order in all five methods so observers and the caller
        // see events the same way.
        mPDSyncCallback = new IPDSyncManager$IPDSyncCallback<K, T>() {

            @Override
            public void onStart() {
                mPDSyncCallbackObserverList.onStart();
                // The callback is looked up on every event, so it follows whichever sync
                // operation is registered at that moment. A null result means no sync operation
                // is registered, and only the observers are notified.
                IPDSyncManager$IPDSyncCallback<K, T> mCallBack = getCallBack();
                if (mCallBack != null) {
                    mCallBack.onStart();
                }
            }

            @Override
            public void onProgress(T item, SyncProgressInfo progress) {
                mPDSyncCallbackObserverList.onProgress(item, progress);
                IPDSyncManager$IPDSyncCallback<K, T> mCallBack = getCallBack();
                if (mCallBack != null) {
                    mCallBack.onProgress(item, progress);
                }

            }

            @Override
            public void onError(PDSyncManagerException error) {
                mPDSyncCallbackObserverList.onError(error);
                IPDSyncManager$IPDSyncCallback<K, T> mCallBack = getCallBack();
                if (mCallBack != null) {
                    mCallBack.onError(error);
                }
            }

            @Override
            public void onItemError(T item,
                    PDSyncManagerException error) {
                mPDSyncCallbackObserverList.onItemError(item, error);
                IPDSyncManager$IPDSyncCallback<K, T> mCallBack = getCallBack();
                if (mCallBack != null) {
                    mCallBack.onItemError(item, error);
                }
            }

            @Override
            public void onEnd(EPDSyncResultCode code) {
                mPDSyncCallbackObserverList.onEnd(code);
                IPDSyncManager$IPDSyncCallback<K, T> mCallBack = getCallBack();
                if (mCallBack != null) {
                    mCallBack.onEnd(code);
                }
            }
        };

    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSynchronizing() {

        // A null or empty operation map means nothing is queued or running.
        if (mOperationList == null || mOperationList.isEmpty()) {
            return false;
        }

        // Only a SYNC operation that has left NOT_STARTED counts. Queued sync operations and
        // operations of other types do not make the manager report that it is synchronizing.
        synchronized (mOperationList) {
            for (BPDManager$BPDOperationThread operation : mOperationList
                    .values()) {
                // if one sync operation is started then the manager is running
                if (operation != null && operation.getType() == EPDOperationType.SYNC
                        && operation.getStateOperation() != EPDOperationState.NOT_STARTED) {
                    return true;

                }

            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void registerObserver(IPDSyncManager$IPDSyncCallback<K, T> observer)
            throws PDSyncManagerException {
        // A null observer is rejected here, so it is never added to the list the dispatch loops
        // iterate.
        if (observer == null) {
            throw new PDSyncManagerException(
                    ErrorCode.INVALID_PARAMETER);
        }
        mPDSyncCallbackObserverList.add(observer);

    }

    /**
     * {@inheritDoc}
     */
    public void unregisterObserver(IPDSyncManager$IPDSyncCallback<K, T> observer)
            throws PDSyncManagerException {
        // A null observer is rejected the same way as in registerObserver.
        if (observer == null) {
            throw new PDSyncManagerException(
                    ErrorCode.INVALID_PARAMETER);
        }
        mPDSyncCallbackObserverList.remove(observer);
    }

    /**
     * Check the parameters Common for all the methods with callback
     * 
     * @param pdsyncProfile
     *            sync profile. The profile has been explicitly passed as
     *            parameter for readability reason
     * @param checkEnvironment
     *            indicate if precondition on environment have to be perform
     * @param callback - callback (null if it is a synchronous method call)
     * @return true if parameters are OK and environment meets the requirements
     * @throws PDSyncManagerException
     *             is thrown in case of null profile without callback
     */
    public boolean checkParameters(EPDSyncProfile pdsyncProfile,
            boolean checkEnvironment,
            IPDSyncManager$IPDSyncCallback<K, T> callback)
            throws PDSyncManagerException {
        // firstly check the sync profile
        if (pdsyncProfile == null) {

            // check if there is a callback or not.
            if (callback == null) {
                // synchronous call
                throw new PDSyncManagerException(
                        ErrorCode.INVALID_PARAMETER);

            } else {

                // With a callback, the error is delivered through onError and false is returned
                // instead of throwing. Callers must check the return value.
                callback.onError(new PDSyncManagerException(
                        ErrorCode.INVALID_PARAMETER));
                return false;
            }

        }
        // OK
        // check service environment
        // special case: in case of it is method which is just checking data
        // parameters, check environment isn't necessary
        if (checkEnvironment) {
            // now check the client preconditions
            CloudSDKException error = checkEnvironment();

            // Environment failures never throw. Without a callback, false is the only sign of the
            // failure.
            if (error != null) {
                if (callback != null) {
                    callback.onError(new PDSyncManagerException(error));
                }
                return false;
            }
        }
        // OK
        return true;
    }

    /**
     * {@inheritDoc}
     */
    protected String startNewTask(EPDOperationType type, K itemTbProcess,
            IPDSyncManager$IPDSyncCallback<K, T> callback,
            BPDManager$OperationTask operationTask) {
        // create new runnable thread
        PDSyncOperationThread operation = new PDSyncOperationThread(type,
                itemTbProcess, operationTask, callback);
        // The thread carries the sync callback in miPDSyncCallback, which getCallBack later reads
        // back for event dispatch.
        return myStartNewTask(type, itemTbProcess, operationTask, operation);

    }

    /**
     * {@inheritDoc}
     */
    protected void startService() {
        // The action is the package name plus SERVICE_NAME, and setPackage limits matching to this
        // app. For example, package "com.example.app" gives the action
        // "com.example.app.CloudSDKSyncAdapterService".
        Intent intent = new Intent(mContext.getPackageName() + SERVICE_NAME)
                .setPackage(mContext.getPackageName());

        // Execute the intent for the SyncAdapter.
        mContext.startService(intent);

    }

    /**
     * Allows to retrieve the callback associated to operation in progress
     * 
     * @return the callback or null if there is not operation in progress
     */
    @SuppressWarnings("unchecked")
    final IPDSyncManager$IPDSyncCallback<K, T> getCallBack() {
        // Operation ids are thread ids, so the sync operation registered by startNewTask is
        // looked up by its thread type.
        synchronized (mOperationList) {
            for (BPDManager$BPDOperationThread operation : mOperationList.values()) {
                if (operation instanceof BPDSyncManager.PDSyncOperationThread) {
                    return ((PDSyncOperationThread) operation).miPDSyncCallback;
                }
            }
        }
        return null;

    }

}
