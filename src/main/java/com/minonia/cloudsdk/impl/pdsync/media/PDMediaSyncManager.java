/*
 * Runs media synchronization for one repository as queued operation tasks, and resets local sync
 * data when authentication events arrive. A SYNC run hands the work to the shared vault sync
 * manager, then blocks its task thread on mWait until onSyncSucceed or onSyncFailed calls
 * notifSyncEnd. A RESTORE run walks the folder tree under a folder key through the sync storage
 * controller, collects every file, and downloads each one, asking the active controller when the
 * sync controller reports the file as not found. Listener registration with the authentication
 * manager is made in init and undone in close. Several sync-manager methods are empty, return null
 * or throw ERR_NOT_IMPLEMENTED.
 */
package com.minonia.cloudsdk.impl.pdsync.media;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

import com.minonia.android.cloudsdk.R;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager.IPDStorageContentCallback;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdsync.EPDAccountFilter;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncInfoCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;
import com.minonia.cloudsdk.api.pdsync.SyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.media.IPDMediaSyncManager;
import com.minonia.cloudsdk.api.pdsync.media.PDMediaSyncParameter;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.authentication.BAuthenticationManagerImpl$IAuthenticationManagerListener;
import com.minonia.cloudsdk.impl.authentication.IAuthenticationListenerRegistration;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper.CsDatabaseHelper;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager.OnVaultSyncListener;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager.RequestSyncType;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultDatabase;
import com.minonia.cloudsdk.impl.pdsync.BPDSyncManager;
import com.minonia.cloudsdk.utils.AccountUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Media sync manager to make the sync capability taking place.<br>
 */
@SuppressWarnings("unchecked")
public class PDMediaSyncManager
        extends BPDSyncManager<IPDMediaKey, IPDMediaItem<IPDMediaKey>, IPDSyncPreferences, PDSyncParameter>
        implements IPDMediaSyncManager,
                BAuthenticationManagerImpl$IAuthenticationManagerListener,
                OnVaultSyncListener {


    private static final String TAG = "PDMediaSyncManager";

    /**
     * Taken from the shared SDK object in init; when it is null, a SYNC run reports
     * OPERATION_FAILED instead of syncing.
     */
    VaultSyncManager mVaultSyncManager;

    /**
     * Shared vault store, cleared on authentication success, authentication error and logout.
     */
    private VaultDatabase mVaultDatabase;


    /**
     * Monitor guarding mSyncEnded; the task thread waits on it in waitForSync, and the vault
     * listener callbacks notify it through notifSyncEnd.
     */
    private final Object mWait = new Object();

    /** Set by notifSyncEnd, cleared when a SYNC run starts: an end told before the wait is kept. */
    private boolean mSyncEnded;

    /**
     * Checks for and creates the cloud account before a SYNC run, and gates the syncable toggles
     * in the authentication handlers.
     */
    AccountUtils mAccountUtils;

    /** Account that is using for the sync, can be null if no account is set yet */
    Account mAccount = null;


    /**
     * Initialize of the Media sync-manager
     *
     * @param pContext the android context
     * @param pIdRepository the id of the repository
     */
    public PDMediaSyncManager(Context pContext, String pIdRepository) {
        super();
        // All setup lives in init, which fills the vault references and registers this instance as
        // an authentication listener before any sync call.
        init(pContext, pIdRepository);
    }

    @Override
    protected void init(Context pContext, String pIdRepository) {
        // Base setup runs first, before the shared-object references below are read.
        super.init(pContext, pIdRepository);
        mAccountUtils = new AccountUtils(pContext, mLog);

        mVaultDatabase = mICloudSDKShareObject.getVaultDatabase();
        mVaultSyncManager = mICloudSDKShareObject.getVaultSyncManager();

        ((IAuthenticationListenerRegistration) CloudSDK.getInstance().getAuthenticationManager()).addListener(this);
    }

    @Override
    public void close() {
        // After the base close, the listener added in init is removed, so the authentication
        // manager no longer calls back into this closed instance.
        super.close();
        ((IAuthenticationListenerRegistration) CloudSDK.getInstance().getAuthenticationManager()).removeListener(this);
    }

    @Override
    protected String getOpsStoreName() {
        // Gives this manager its own operation store name, kept apart from other sync managers.
        return "OPS_STORE_PDMediaSyncManager";
    }


    @Override
    public void getAccounts(EPDAccountFilter filter, boolean includeAccountsWithoutRepository, IPDSyncManager.IPDAccountsCallback accountsCallback) throws PDSyncManagerException {
        // Account listing always fails with ERR_NOT_IMPLEMENTED, whatever the filter or callback.
        throw new PDSyncManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);

    }

    /**
     * getInfo, cancel and setPreference do nothing, so a pending SYNC or RESTORE task is not
     * stopped by cancel.
     */
    @Override
    public void getInfo(IPDSyncManager$IPDSyncInfoCallback syncInfoCallback) {

    }

    @Override
    public void cancel() {
    }

    @Override
    public void setPreference(IPDSyncPreferences preferences) {

    }

    @Override
    public IPDSyncPreferences getPreference() {
        // Always null; no preferences are kept by this manager.
        return null;
    }

    /**
     * Generic call to synchronize.
     * To be implemented by each sync manager
     *
     * @param profile the synchronization profile
     * @param parameter the synchronization task parameter
     * @param callback the callback that will be used by the manager to feedback the notification
     * to the application.
     */
    public void synchronize(EPDSyncProfile profile,
            PDSyncParameter parameter,
            IPDSyncManager$IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback) {
        // The public entry always checks the environment along with the parameters.
        mySynchronize(true, profile, parameter, callback);
    }

    /**
     * Generic call to synchronize.
     *
     * @param checkEnvrionment whether the environment is checked along with the parameters.
     * @param profile the synchronization profile
     * @param parameter the synchronization task parameter
     * @param callback the callback that will be used by the manager to feedback the notification
     * to the application.
     */
    public void mySynchronize(boolean checkEnvrionment,
            final EPDSyncProfile profile,
            final PDSyncParameter parameter,
            final IPDSyncManager$IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callback) {
        // Copied into a final local so the anonymous task can capture it.
        final boolean bCheckEnvironment = checkEnvrionment;
        // The task is only built here; it is queued by startNewTask at the end, and run executes
        // whenever the base manager runs queued tasks.
        final BPDManager$OperationTask operationTask =
                new BPDManager$OperationTask() {
                    @Override
                    public void run() {
                        try {
                            // When the checks fail, the task is unregistered and nothing else
                            // happens in this method; every other path also reaches removeTask at
                            // the end of run.
                            if (!checkParameters(profile, bCheckEnvironment, callback)) {
                                removeTask(getOperationId());
                                return;
                            }

                            // Only SYNC and RESTORE have cases; any other profile does no work and
                            // just removes the task.
                            switch (profile) {
                                case SYNC:
                                    if (mVaultSyncManager != null) {
                                        // With sync disabled, ERR_ILLEGAL goes to the callback;
                                        // when there is no callback it is thrown and caught below,
                                        // where a null callback means nothing is reported.
                                        if(mApiConfigManager.getSyncEnabled()) {
                                            if (!mAccountUtils.isCloudAccountCreated()) {
                                                mAccountUtils.addAccount();
                                            }
                                            // Start and end of a SYNC run go through
                                            // mPDSyncCallback, not the callback argument;
                                            // onSyncSucceed and onSyncFailed use the same field.
                                            if (mPDSyncCallback != null) {
                                                mPDSyncCallback.onStart();
                                            }
                                            // The flag is cleared before syncNow, so an end
                                            // signalled by an earlier run cannot release this
                                            // wait, while an end arriving between syncNow and
                                            // waitForSync is still kept.
                                            synchronized (mWait) {
                                                mSyncEnded = false;
                                            }
                                            // The listener must be in place before syncNow,
                                            // otherwise the success or failure notice could be
                                            // missed and waitForSync would never return.
                                            mVaultSyncManager.addOnVaultSyncedListener(
                                                    PDMediaSyncManager.this);
                                            final AccountManager accountManager = (AccountManager) mContext
                                                    .getSystemService(Context.ACCOUNT_SERVICE);
                                            // The first account of the type named by the string
                                            // resource is used and kept in mAccount, which the
                                            // authentication handlers later need.
                                            mAccount = accountManager
                                                    .getAccountsByType(mContext.getString(R.string.d))[0];
                                            mVaultSyncManager.setAccount(mAccount);
                                            // Starts an INITIAL sync for this repository;
                                            // completion arrives asynchronously through
                                            // onSyncSucceed or onSyncFailed.
                                            mVaultSyncManager.syncNow(mIDRepository, RequestSyncType.INITIAL);
                                            // Blocks until the vault sync listener reports the end of the sync
                                            waitForSync();
                                            // Removed only after the wait ends, so each run's
                                            // listener receives exactly its own end notice.
                                            mVaultSyncManager.removeOnVaultSyncedListener(PDMediaSyncManager.this);
                                        } else {
                                            if (callback != null) {
                                                callback.onError(new PDSyncManagerException(
                                                        CloudSDKException.ErrorCode.ERR_ILLEGAL));
                                            } else {
                                                throw new PDSyncManagerException(
                                                        CloudSDKException.ErrorCode.ERR_ILLEGAL);
                                            }
                                        }
                                    } else {
                                        // No vault sync manager: OPERATION_FAILED goes to the
                                        // callback, or is thrown and caught below when there is
                                        // none.
                                        if (callback != null) {
                                            callback.onError(new PDSyncManagerException(
                                                    CloudSDKException.ErrorCode.OPERATION_FAILED));
                                        } else {
                                            throw new PDSyncManagerException(
                                                    CloudSDKException.ErrorCode.OPERATION_FAILED);
                                        }
                                    }

                                    break;
                                case RESTORE:
                                    // RESTORE needs the media parameter for its folder key; any
                                    // other parameter type gives ERR_ILLEGAL, which the outer
                                    // catch sends to the callback.
                                    if (!(parameter instanceof PDMediaSyncParameter)) {
                                        throw new PDSyncManagerException(
                                                CloudSDKException.ErrorCode.ERR_ILLEGAL);
                                    }
                                    PDFolderKey folderKey =
                                            (PDFolderKey)((PDMediaSyncParameter)parameter)
                                                    .getFolderKey();
                                    // A null folder key means the restore starts from the root
                                    // folder.
                                    if (folderKey == null) {
                                        folderKey = PDFolderKey.getRoot();
                                    }
                                    // Files are read from the sync controller first; the active
                                    // controller is used only as the fallback source in
                                    // downloadAllItems.
                                    IPDStorageController storageController =
                                            PDStorageControllerFactory
                                                    .getInstanceSyncController(mContext);
                                    IPDStorageController activeController = PDStorageControllerFactory
                                            .getInstanceController(mContext);

                                    List<IPDItem<IPDKey>> items = new ArrayList<IPDItem<IPDKey>>();
                                    // RESTORE reports through the callback argument, unlike SYNC.
                                    callback.onStart();
                                    try {
                                        // All files are gathered first, so the total count for
                                        // progress is known before any download starts.
                                        identifyAllFiles(items, storageController, folderKey);
                                        downloadAllItems(items, storageController, activeController, callback);
                                        // OK is reported even if some items failed: failures are
                                        // sent one by one through onItemError, and the list
                                        // returned by downloadAllItems is not used here.
                                        callback.onEnd(EPDSyncResultCode.OK);

                                    } catch (PDStorageManagerException e) {
                                        // Storage failures while listing folders are wrapped, so
                                        // the outer catch can send them to the callback.
                                        throw new PDSyncManagerException(e);
                                    }
                                    break;
                            }
                        } catch (PDSyncManagerException e) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                        // Reached after success and after a caught error, so the operation id is
                        // released in both cases.
                        removeTask(getOperationId());
                    }

                    // Depth-first walk adding files in listing order; for a root holding a.jpg and
                    // folder B with b.jpg, items ends as [a.jpg, b.jpg]. A folder is expanded only
                    // when getFolder returns a positive count.
                    private void identifyAllFiles(List<IPDItem<IPDKey>> items,
                            IPDStorageController storageController,
                            PDFolderKey folderKey) throws PDStorageManagerException {
                        PDFolderItem rootFolder = new PDFolderItem(folderKey);
                        if (storageController.getFolder(null,
                                rootFolder,
                                null,
                                100,
                                1,
                                null,
                                getRepositoryAccessInfo()) > 0) {
                            // Entries whose type is neither FILE nor FOLDER are skipped.
                            for (IPDItem item : rootFolder.getContents()) {
                                if (item.getKey().getType() == EPDItemType.FILE) {
                                    items.add(item);
                                } else if (item.getKey().getType() == EPDItemType.FOLDER) {
                                    identifyAllFiles(
                                            items,
                                            storageController,
                                            (PDFolderKey)item.getKey());
                                }
                            }
                        }
                    }

                    // Returns null for a null or empty list, otherwise the items that failed; an
                    // empty returned list means every item was downloaded.
                    private List<IPDItem<IPDKey>> downloadAllItems(List<IPDItem<IPDKey>> items,
                            final IPDStorageController inputController, final IPDStorageController outputController,
                            final IPDSyncManager$IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> callbackParam) {
                        final List<IPDItem<IPDKey>> itemsInError;
                        if (items != null && items.size() != 0) {
                            // One progress object is shared by all items; the index is 1-based, so
                            // with 3 items it reports total 3 and index 1, 2, then 3.
                            final SyncProgressInfo info = new SyncProgressInfo();
                            info.setListTotal(items.size());
                            int index = 0;
                            itemsInError = new ArrayList<IPDItem<IPDKey>>();
                            for (final IPDItem<IPDKey> item : items) {
                                index++;
                                info.setListIndex(index);
                                // Each item is requested from the sync controller, then, if missing there, from the active one
                                for (int iRetry = 0; iRetry < 2; iRetry++) {
                                    // iRetry 0 uses inputController and iRetry 1 uses
                                    // outputController. The loop ends after inputController
                                    // unless it reported the file as not found.
                                    final boolean[] notFound = new boolean[1];
                                    // notFound is a one-element array so the anonymous callback
                                    // can set it for this attempt; iRetry 0 picks inputController
                                    // and iRetry 1 picks outputController.
                                    final IPDStorageController controller = (iRetry == 0) ?
                                            inputController
                                            : outputController;
                                    // True on the first attempt, with inputController, and false
                                    // on the second.
                                    final boolean isRetrying = (iRetry == 0);
                                    try {
                                        // The not-found flag is read right after downloadFile
                                        // returns, so the fallback to outputController happens
                                        // only when onError arrives before that return.
                                        controller.downloadFile(
                                                getOperationId(),
                                                (PDFileKey)item.getKey(),
                                                new IPDStorageContentCallback() {
                                                    @Override
                                                    public void onStart(String pOpsId,
                                                            IPDFileKey pItemKey) {
                                                        // Because isRetrying is false only on the second
                                                        // attempt, the reset to zero and its progress report
                                                        // happen only when outputController is used.
                                                        if (!isRetrying) {
                                                            info.setItemTransferredData(0);
                                                            info.setItemTotalData(0);
                                                            callbackParam.onProgress(
                                                                    (IPDMediaItem)item,
                                                                    info);
                                                        }
                                                    }

                                                    @Override
                                                    public void onProgress(String pOpsId,
                                                            IPDFileKey pItemKey,
                                                            StorageProgressInfo pProgressInfo) {
                                                        // Copies the controller's byte counts into the
                                                        // shared info before reporting, so list index and
                                                        // item bytes arrive together.
                                                        info.setItemTransferredData(pProgressInfo.getTransferred());
                                                        info.setItemTotalData(pProgressInfo.getTotal());
                                                        callbackParam.onProgress(
                                                                (IPDMediaItem)item,
                                                                info);
                                                    }

                                                    @Override
                                                    public void onError(String pOpsId,
                                                            IPDFileKey pItemKey,
                                                            PDStorageManagerException e) {
                                                        // A file missing on the sync controller is not an error yet
                                                        if (!(e.getCode() == CloudSDKException.ErrorCode.ERR_FILENOTFOUND
                                                                && controller == inputController)) {
                                                            itemsInError.add(item);
                                                            callbackParam
                                                                    .onItemError(
                                                                            (IPDMediaItem)item,
                                                                            new PDSyncManagerException(e));
                                                        } else {
                                                            // Only marks the attempt; the loop then tries
                                                            // outputController instead of counting the item as
                                                            // failed.
                                                            notFound[0] = true;
                                                        }
                                                    }

                                                    @Override
                                                    public void onEnd(String pOpsId,
                                                            IPDFileKey pItemKey,
                                                            File pFile) {
                                                        // Forces the item to show complete: with a total of
                                                        // 500 the last report has 500 transferred, even if
                                                        // no onProgress came before.
                                                        info.setItemTransferredData(info.getItemTotalData());
                                                        callbackParam.onProgress(
                                                                (IPDMediaItem)item,
                                                                info);
                                                    }
                                                },
                                                null,
                                                getRepositoryAccessInfo());
                                        // Stops after the first attempt unless the file was not
                                        // found there.
                                        if (!notFound[0]) {
                                            break;
                                        }
                                    } catch (PDStorageManagerException e) {
                                        callbackParam
                                                .onItemError((IPDMediaItem)item,
                                                        new PDSyncManagerException(e));
                                        itemsInError.add(item);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // No items: nothing is downloaded or reported.
                            itemsInError = null;
                        }
                        return itemsInError;
                    }
                };
        // Both profiles are queued as a SYNC operation type.
        startNewTask(EPDOperationType.SYNC, null, callback, operationTask);
    }

    @Override
    public void onSyncSucceed(long syncDate, boolean isChange) {
        // Reports success, then releases the task thread blocked in waitForSync.
        mPDSyncCallback.onEnd(EPDSyncResultCode.OK);
        notifSyncEnd();
    }

    @Override
    public void onSyncFailed() {
        // Any vault failure is reported as OPERATION_FAILED before the waiting thread is released.
        mPDSyncCallback.onError(new PDSyncManagerException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        notifSyncEnd();
    }

    @Override
    public void onAuthenticationSuccess() {
        // A new login clears both the vault and the cloudshare stores, so data from a previous
        // session is not reused.
        mVaultDatabase.clearData();
        CsDatabaseHelper.getInstance(mContext).clearData();
        if(mApiConfigManager.getSyncEnabled()) {
            // Contacts sync is re-enabled only when the cloud account exists and mAccount was set
            // by an earlier SYNC run on this instance.
            if ((mAccountUtils.isCloudAccountCreated()) && (mAccount != null)) {
                ContentResolver.setIsSyncable(mAccount, ContactsContract.AUTHORITY, 1);
            }
        }
    }


    @Override
    public void onAuthenticationError() {
        // An authentication error gets the same cleanup as a logout.
        onLogout();
    }

    @Override
    public void onLogout() {
        mVaultDatabase.clearData();
        CsDatabaseHelper.getInstance(mContext).clearData();
        if(mApiConfigManager.getSyncEnabled()) {
            if ((mAccountUtils.isCloudAccountCreated()) && (mAccount != null)) {
                // Running syncs are stopped first, then the account is made non-syncable for
                // contacts, and then the sync state is reset, so no sync starts again on stale
                // state.
                mVaultSyncManager.cancelSync(true);
                ContentResolver.setIsSyncable(mAccount, ContactsContract.AUTHORITY, 0);
                mVaultSyncManager.resetSyncState();
            }
        }
    }

    /**
     * The signal is stored, so it also ends a wait that starts after it; it wakes one thread
     * waiting on mWait.
     */
    protected void notifSyncEnd() {
        synchronized ( mWait) {
            mSyncEnded = true;
            mWait.notify();
        }
    }

    /**
     * Returns once notifSyncEnd has run since the SYNC run started. Interrupts are swallowed and
     * the wait restarts, so the thread's interrupt status is lost.
     */
    protected void waitForSync() {
        synchronized ( mWait) {
            // The loop returns at once if the end was already signalled, and waits again after any
            // wakeup that comes before the flag is set.
            while (!mSyncEnded) {
                try {
                    mWait.wait();
                } catch (InterruptedException e) {
                    continue ;
                }
            }

        }
    }

}
