package com.bridato.syncdrive.android.model.util.sync.dv;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.minonia.android.cloudsdk.R;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.utils.AccountUtils;
import com.minonia.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's access to the vault sync: the CloudSDK's VaultSyncManager, which asks the vault
 * SyncAdapter to sync the cloud vault into the local vault database. Sync results reach
 * OnVaultSyncListener objects; OnVaultSyncProgressListener objects also hear when a vault sync
 * starts (false) and ends (true).
 */
@Singleton
public class VaultSyncManager {

    static final String LOG_TAG = "VaultSyncManager";
    static final boolean LOCAL_DEBUG = false;

    static final String ACTION_SYNC_STARTED = "com.minonia.cloudsdk.intent.action.VAULT_SYNC_STARTED";
    static final String ACTION_SYNC_SUCCEED = "com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED";
    static final String ACTION_SYNC_FAILED = "com.minonia.cloudsdk.intent.action.VAULT_SYNC_FAILED";

    /**
     * Told the result of every vault sync.
     */
    public interface OnVaultSyncListener
            extends com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager.OnVaultSyncListener {
    }

    /**
     * Told when a vault sync starts (false) and when it ends (true).
     */
    public interface OnVaultSyncProgressListener {
        void onSyncProgress(boolean isFinished);
    }

    private final Context context;
    private final Log log;
    private final CopyOnWriteArrayList<OnVaultSyncProgressListener> progressListeners =
            new CopyOnWriteArrayList<OnVaultSyncProgressListener>();
    private boolean receiverRegistered;

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            boolean finished = !ACTION_SYNC_STARTED.equals(intent.getAction());
            for (OnVaultSyncProgressListener listener : progressListeners) {
                listener.onSyncProgress(finished);
            }
        }
    };

    @Inject
    public VaultSyncManager(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /**
     * The CloudSDK's vault sync manager; the CloudSDK is created on first use.
     */
    final com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager getSdkManager() {
        ICloudSDKShareObject shareObject = CloudSDKShareObjectImpl.getInstance();
        if (shareObject == null) {
            try {
                CloudSDK.createInstance(context, log);
            } catch (CloudSDKException e) {
                log.e(LOG_TAG, "CloudSDK could not be created", e);
            }
            shareObject = CloudSDKShareObjectImpl.getInstance();
        }
        return shareObject != null ? shareObject.getVaultSyncManager() : null;
    }

    /**
     * Adds a listener of the vault sync results; one that also implements
     * OnVaultSyncProgressListener hears the starts and ends too. The results are delivered to
     * listeners that are still referenced elsewhere.
     */
    public synchronized void addListener(OnVaultSyncListener listener) {
        com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager manager = getSdkManager();
        if (manager != null) {
            manager.addOnVaultSyncedListener(listener);
        }
        if (listener instanceof OnVaultSyncProgressListener) {
            progressListeners.addIfAbsent((OnVaultSyncProgressListener) listener);
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(ACTION_SYNC_STARTED);
                filter.addAction(ACTION_SYNC_SUCCEED);
                filter.addAction(ACTION_SYNC_FAILED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(progressReceiver, filter);
                }
                receiverRegistered = true;
            }
        }
    }

    public synchronized void removeListener(OnVaultSyncListener listener) {
        com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager manager = getSdkManager();
        if (manager != null) {
            manager.removeOnVaultSyncedListener(listener);
        }
        progressListeners.remove(listener);
        if (progressListeners.isEmpty() && receiverRegistered) {
            context.unregisterReceiver(progressReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Asks the vault SyncAdapter for a sync now, creating the cloud account first if needed.
     * Blocks until the sync is reported started, so call it off the main thread.
     *
     * @return false when no sync could be requested
     */
    public boolean syncNow() {
        com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager manager = getSdkManager();
        if (manager == null) {
            return false;
        }
        AccountUtils accountUtils = new AccountUtils(context, log);
        if (!accountUtils.isCloudAccountCreated()) {
            accountUtils.addAccount();
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType(context.getString(R.string.d));
        if (accounts.length == 0) {
            return false;
        }
        manager.setAccount(accounts[0]);
        return manager.syncNow(null,
                com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager.RequestSyncType.PULL_TO_REFRESH);
    }

    /**
     * Cancels the vault sync that was asked for, running or waiting.
     */
    public void cancelSync() {
        com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager manager = getSdkManager();
        if (manager != null) {
            manager.cancelSync(false);
        }
    }

    /**
     * True when the local vault database has been synced in this process and no local change
     * waits for the cloud.
     */
    public boolean isLocalDataInSync() {
        com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.VaultSyncManager manager = getSdkManager();
        return manager != null && manager.isInitialSyncCompleted() && manager.isLocalDataInSync();
    }
}
