package com.bridato.syncdrive.android.ui.application;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.Folder;
import com.minonia.mct.sdk.transfer.StorageObject;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.mct.sdk.transfer.dv.DvRemoteStorageManager;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Provider;

/**
 * The cloud storage ("cloud") content transfers are configured with at application start. The vault
 * manager behind it is made on first use: it reads the vault address from the configuration, which
 * a fresh install downloads only after the start, and the transfer's log, which the transfer gets
 * when it is configured.
 */
class DeferredCloudStorageManager implements RemoteStorageManager {

    private final Provider<DvRemoteStorageManager> provider;

    private volatile DvRemoteStorageManager manager;

    DeferredCloudStorageManager(Provider<DvRemoteStorageManager> provider) {
        this.provider = provider;
    }

    private DvRemoteStorageManager manager() {
        if (manager == null) {
            synchronized (this) {
                if (manager == null) {
                    manager = provider.get();
                }
            }
        }
        return manager;
    }

    @Override
    public String getType() {
        return "cloud";
    }

    @Override
    public StorageObject createStorageObject(JSONObject json) throws JSONException {
        return manager().createStorageObject(json);
    }

    @Override
    public Folder listFolder(Folder folder) throws RemoteStorageManagerException {
        return manager().listFolder(folder);
    }

    @Override
    public File download(File file, TransferCallback callback) throws RemoteStorageManagerException {
        return manager().download(file, callback);
    }

    @Override
    public File upload(File file, TransferCallback callback) throws RemoteStorageManagerException {
        return manager().upload(file, callback);
    }

    /**
     * Nothing runs before the manager is made, so there is nothing to cancel then.
     */
    @Override
    public void cancel() {
        DvRemoteStorageManager current = manager;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public UsageInfo getUsageInfo() throws RemoteStorageManagerException {
        return manager().getUsageInfo();
    }
}
