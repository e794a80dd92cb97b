/*
 * Base for repository managers that run each operation on its own thread and track them in a map
 * from operation id to thread. init must run first: it wires the context, repository id, log and
 * configuration, creates the map and reloads paused operations from a per-subclass file named by
 * getOpsStoreName. Each change to the map or to an operation's state is followed by
 * saveOperations, which rewrites the whole map to that file, so paused work survives a restart.
 * Work starts with myStartNewTask and moves through pauseTask, resumeTask, setTaskState,
 * cancelTask and removeTask; other helpers build paginated lists and fetch repository credentials.
 */
package com.minonia.cloudsdk.impl;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.api.PDOperationImpl;
import com.minonia.cloudsdk.impl.api.PageImpl;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDContentsItem;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BPDManager<K extends IPDKey, T extends IPDItem<K>> implements IPDManagerEx
{
    private static final String TAG = "BPDManager";

    private static final boolean DEBUG_LOCAL = false;
    protected static final boolean LOCAL_DEBUG = true;

    /**
     * Operation id to operation thread; writers lock on this map object, and each persisted change
     * goes through saveOperations.
     */
    protected Map<String, BPDManager$BPDOperationThread> mOperationList;

    public Context mContext;
    public String mIDRepository = null;
    public ApiConfigManager mApiConfigManager;
    public CloudSDKConfigurationManager mCloudSDKConfigurationManager;
    public ICloudSDKShareObject mICloudSDKShareObject;
    public Log mLog;

    /**
     * Name of the file in the app's private files directory that stores this manager's serialized
     * operations; each subclass supplies its own.
     */
    protected abstract String getOpsStoreName();

    @SuppressWarnings("unchecked")
    private void loadOperations() throws IOException {

        // No file means nothing was saved yet, so the empty map created in init stays as it is.
        File opsFile = mContext.getFileStreamPath(getOpsStoreName());
        if ((opsFile == null) || (!opsFile.exists()))
            return;

        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(getOpsStoreName());
            in = new ObjectInputStream(fis);
            Object obj;
            // A stream naming a class that cannot be loaded leaves the current map untouched
            // instead of failing init.
            try {
                obj = in.readObject();
            } catch (ClassNotFoundException e1) {
                return;
            } catch (ClassCastException e1) {
                return;
            }
            // Anything other than a Map in the file is ignored and the current map is kept.
            if (obj instanceof Map) {
                synchronized (mOperationList) {

                    // A fresh map replaces the one created in init, and only entries from the file
                    // are put into it.
                    mOperationList = new HashMap<String, BPDManager$BPDOperationThread>();

                    // only paused operations are restored
                    final Set<Map.Entry<String, BPDManager$BPDOperationThread>> operations = ((Map<String,
                            BPDManager$BPDOperationThread>) obj).entrySet();
                    for (final Map.Entry<String, BPDManager$BPDOperationThread> operation : operations) {
                        // For example, a saved map holding one PAUSED and one ONGOING operation
                        // reloads with only the PAUSED one; ONGOING entries left by a stopped
                        // process are dropped.
                        if (operation.getValue()
                                .getStateOperation() == EPDOperationState.PAUSED) {
                            mOperationList.put(operation.getKey(), operation.getValue());
                        }
                    }
                }
            }
        } finally {
            // Closing the object stream also closes fis, so the second close has nothing left to
            // do.
            if (in != null) {
                in.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Writes the entire current map over the store file; each thread goes through its own
     * writeObject, so only id, key, type, state and paused data reach the file.
     */
    private void saveOperations() throws IOException {

        File opsFile = mContext.getFileStreamPath(getOpsStoreName());
        if (opsFile == null) {
            return;
        }

        if (!opsFile.exists()) {
            opsFile.createNewFile();
        }

        // openFileOutput with mode 0 opens the file private and non-appending, so each save
        // replaces the previous content instead of adding to it.
        synchronized (mOperationList) {
            // writing of operations:
            ObjectOutputStream out = new ObjectOutputStream(mContext.openFileOutput(
                    getOpsStoreName(), 0));
            try {
                out.reset();
                out.writeObject(mOperationList);
            } finally {
                out.close();
            }
        }
    }

    @Override
    public void close() {
    }

    /*
     * @param context
     * @param idRepository
     */
    protected void init(Context context, String idRepository) {

        // Must run before the other methods: it sets every field they use, including
        // mOperationList, which stays null until this point.
        mICloudSDKShareObject = CloudSDKShareObjectImpl.getInstance();

        mContext = context;
        mIDRepository = idRepository;

        mLog = mICloudSDKShareObject.getLog();
        // Created before loading so that loadOperations has a non-null map to lock on.
        mOperationList = new HashMap<String, BPDManager$BPDOperationThread>();

        mCloudSDKConfigurationManager = (CloudSDKConfigurationManager) CloudSDK.getInstance()
                .getConfigurationManager();
        mApiConfigManager = mCloudSDKConfigurationManager.getApiConfigManager();

        // If reading fails, the current empty map is written over the file, discarding any paused
        // operations stored there; a failure of that save is ignored as well.
        try {
            // pb to load list, can remove pause from list
            loadOperations();
        } catch (IOException ioe) {
            try {
                // I will save empty list
                saveOperations();
            } catch (IOException deepIOE) {
            }
        }
    }

    /**
     * This method allows to retrieve a list of IPDOperations pending in the repository.
     *
     * @return a List with the information for all the Pending Operations (on the repository)
     */
    public List<IPDOperation> getPendingOperations() {

        // Returns a new list of PDOperationImpl values built from each entry's id, key, type and
        // state, so adding to or removing from the list leaves the map unchanged; empty when init
        // has not run or nothing is tracked.
        List<IPDOperation> operationList = new ArrayList<IPDOperation>();

        if ((mOperationList == null) || (mOperationList.isEmpty())) {
            return operationList;
        }

        synchronized (mOperationList) {
            for (BPDManager$BPDOperationThread pdOperation : mOperationList.values()) {
                if (pdOperation != null) {

                    IPDOperation iPdx = new PDOperationImpl(pdOperation.getIdOperation(), pdOperation
                            .getPDKey(), pdOperation.getType(), pdOperation.getStateOperation());
                    operationList.add(iPdx);
                }
            }
        }
        return operationList;
    }

    protected IPDOperation getIPDOperation(String idOperation) {

        // Read without taking the map lock; returns null for an unknown id or a null entry.
        if (mOperationList.containsKey(idOperation)) {
            BPDManager$BPDOperationThread pdOperation = mOperationList.get(idOperation);

            if (pdOperation != null) {
                return new PDOperationImpl(pdOperation.getIdOperation(), pdOperation.getPDKey(),
                        pdOperation.getType(), pdOperation.getStateOperation());
            }
        }
        return null;
    }

    protected void addTask(String key, BPDManager$BPDOperationThread operationThread) {

        if (operationThread == null) {
            return;
        }

        // A key already present is kept: the new thread is neither stored nor marked ONGOING.
        if (mOperationList.containsKey(key)) {
            return;
        }

        // Marked ONGOING before storing, so both the saved file and getPendingOperations show it
        // as running.
        operationThread.setStateOperation(EPDOperationState.ONGOING);

        synchronized (mOperationList) {
            mOperationList.put(key, operationThread);

            try {
                saveOperations();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * The order matters: the task receives the id, the operation is stored and saved, and only
     * then is the thread started, so by the time the task runs its id is already in the map for
     * pauseTask or setTaskState to find. Returns that id, taken from the thread id.
     */
    protected String myStartNewTask(EPDOperationType type, K pdKey, BPDManager$OperationTask pdOperationTask,
                                  BPDManager$BPDOperationThread pdOperation) {

        // store operation id in operation runnable
        pdOperationTask.setOperationId(pdOperation.getIdOperation());
        // add operation to the list BEFORE STARTING IT
        addTask(pdOperation.getIdOperation(), pdOperation);

        pdOperation.start();

        return pdOperation.getIdOperation();
    }

    public void removeTask(String idOperation) {

        // Unknown ids return before the lock is taken.
        if (!mOperationList.containsKey(idOperation)) {
            return;
        }

        synchronized (mOperationList) {
            BPDManager$BPDOperationThread pdOperation = mOperationList.get(idOperation);

            if (pdOperation == null) {
                return;
            }

            // Operations in PAUSING, PAUSED, CANCELING or RESUMED stay in the map and in the file,
            // which keeps paused ones available for a later load; any other state, including
            // ONGOING and CANCELED, is removed and the file is rewritten.
            EPDOperationState operationType = pdOperation.getStateOperation();

            // operation in below state cannot be removed
            if ((operationType == EPDOperationState.PAUSING)
                    || (operationType == EPDOperationState.PAUSED)
                    || (operationType == EPDOperationState.CANCELING)
                    || (operationType == EPDOperationState.RESUMED)) {
                return;
            }

            pdOperation = mOperationList.remove(idOperation);

            try {
                saveOperations();
            } catch (IOException ioe) {
            }
        }
    }

    protected void cancelTask(String idOperation) {

        // CANCELED is set first because removeTask keeps a CANCELING operation but removes a
        // CANCELED one; both steps rewrite the file.
        setTaskState(idOperation, EPDOperationState.CANCELED);
        removeTask(idOperation);
    }

    protected void pauseTask(String idOperation, BPDManager$BPDOperationThread$IPausedData data) {

        // Stores the resume data together with the PAUSED state and saves, which is what lets
        // loadOperations restore this operation after a restart; an unknown id does nothing.
        synchronized (mOperationList) {
            BPDManager$BPDOperationThread pdOperationThread = mOperationList.get(idOperation);
            if (pdOperationThread != null) {
                pdOperationThread.setStateOperation(EPDOperationState.PAUSED);
                pdOperationThread.setPausedData(data);
                try {
                    saveOperations();
                } catch (IOException ioe) {
                }
            }
        }
    }

    public void setTaskState(String idOperation, EPDOperationState state) {

        // Any state is accepted, with no check of the previous one; unknown ids are ignored, and
        // every change is saved.
        synchronized (mOperationList) {
            BPDManager$BPDOperationThread pdOperationThread = mOperationList.get(idOperation);
            if (pdOperationThread != null) {
                pdOperationThread.setStateOperation(state);
                try {
                    saveOperations();
                } catch (IOException ioe) {
                }
            }
        }
    }

    protected BPDManager$BPDOperationThread resumeTask(String idOperation) {

        // Only a PAUSED operation moves to RESUMED and is returned; any other state, or an unknown
        // id, returns null. RESUMED is not saved here, so the file still says PAUSED until the
        // next save.
        synchronized (mOperationList) {
            BPDManager$BPDOperationThread pdOperation = mOperationList.get(idOperation);
            if (pdOperation != null) {
                EPDOperationState state = pdOperation.getStateOperation();
                // only a paused operation can be resumed
                if (state == EPDOperationState.PAUSED) {
                    pdOperation.setStateOperation(EPDOperationState.RESUMED);
                    return pdOperation;
                }
                pdOperation = null;
            }
            return pdOperation;
        }
    }

    /**
     * Checks the environment through the shared object.
     *
     * @return the detected problem, or null when there is none or no shared object is set
     */
    public CloudSDKException checkEnvironment() {

        return mICloudSDKShareObject != null ? mICloudSDKShareObject.checkEnvironment() : null;
    }

    /**
     * An empty single-page list for the given page index
     */
    protected PaginatedListImpl<K, T> getDefaultPage(int localPage) {

        // For example, localPage 3 gives a list whose current page has index 3 and no items, with
        // one page and zero items in total.
        PaginatedListImpl<K, T> pl = new PaginatedListImpl<K, T>();
        PageImpl<K, T> page = new PageImpl<K, T>();
        page.setIndex(localPage);
        pl.setCurrentPageIndex(page);
        pl.setTotalPages(1);
        pl.setTotalItems(0);
        return pl;
    }

    public PaginatedListImpl<K, T> createPaginatedList(BPDContentsItem contentsItem,
                                                       int localPage) {

        // contentsItem itself must be non-null; a null contents list yields the empty default
        // page.
        return createPaginatedList(contentsItem.getContents(), localPage);
    }

    /**
     * Create one paginated list for one list
     *
     * @param list
     * @param localPage
     * @return
     */
    public PaginatedListImpl<K, T> createPaginatedList(List<T> list, int localPage) {

        PaginatedListImpl<K, T> pl = null;

        // A null list gets the empty default page; otherwise the page holds the list as given, and
        // the total page and item counts are not set here.
        if (list == null) {

            pl = getDefaultPage(localPage);

        } else {

            pl = new PaginatedListImpl<K, T>();

            PageImpl<K, T> page = new PageImpl<K, T>();
            page.setIndex(localPage);
            page.setItems(list);

            pl.setCurrentPageIndex(page);
        }
        return pl;
    }

    public String getAccessToken() {

        // The token is looked up by this manager's repository id, so init must have set it; the
        // cast requires the authentication manager to implement IAuthenticationManagerEx.
        return ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager())
                .getAccessToken(mIDRepository);
    }

    public IAccessInfo getRepositoryAccessInfo() {

        // Access info is looked up by the repository id set in init, through the same cast to
        // IAuthenticationManagerEx.
        return ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager())
                .getRepositoryAccessInfo(mIDRepository);
    }
}
