/*
 * Manages the SDK connection for contact sync. connect creates the SDK instance, registers this
 * object as its service observer and starts a thread that waits up to a minute for
 * onServiceStarted; it then resolves the sync, user directory, remote access, push notification
 * and contacts import APIs and reports success or failure to the caller's observer. The resolved
 * handles are read through the getters, and startSync and checkPendingCount use syncLauncher
 * directly, so they need a successful connect first. onServiceStopped notifies listeners, forgets
 * them, clears every handle and unregisters, after which connect can run again.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiInstance;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.contactsimport.ContactsImport;
import com.vallevel.api.pushnotification.PushNotification;
import com.vallevel.api.remoteaccess.RemoteAccess;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncType;
import com.vallevel.api.userdirectory.UserDirectory;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to manage reference to SDK resources and allow notification of SDK status. 
 */
public class SdkAccess implements ServiceObserver {
    /**
     * Listeners told when the SDK service stops; addListener keeps each one at most once, and the
     * list is emptied after each stop.
     */
    private List<SdkListener> listeners;
    
    static final String TAG = "Nab" + SdkAccess.class.getSimpleName();
    final Log log;    
    
    /**
     * Android context reference 
     */
    private final Context context;

    private ApiInstance apiInstance = null;
    
    /**
     * Set by onServiceStarted and cleared by onServiceStopped; the connect thread also uses it as
     * its wait monitor, and since onServiceStarted never calls notify, that thread sees the change
     * only through its 200 ms wait timeout.
     */
    AtomicBoolean serviceStarted = new AtomicBoolean(false);

    /**
     * These handles stay null until the connect thread sees the service start, and are reset to
     * null when it stops.
     */
    SyncLauncher syncLauncher;
    UserDirectory userDirectory;
    RemoteAccess remoteAccess;
    PushNotification pushNotification;
    ContactsImport contactsImport;

    /**
     * The NAB server the contacts are synced with; handed to the sync engine on every start or
     * resume.
     */
    private volatile String serverUrl;

    public SdkAccess(final Context context, final Log log) {
        this.context = context;
        this.log = log;
        listeners = new ArrayList<SdkListener>();
    }
    
    /**
     * Add listener for SDK.
     * 
     * @param listener The listener implementation.
     */
    public final void addListener(final SdkListener listener) {
        // contains compares with equals, so adding an equal listener twice keeps a single entry
        // and a single onSdkStopped call.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /**
     * Remove listener for SDK.
     * 
     * @param listener The listener implementation.
     */
    public final void removeListener(final SdkListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Any exception from the factory is swallowed and yields null, so an unavailable API leaves
     * its handle null rather than failing connect.
     */
    final UserDirectory lookupUserDirectory() {
        UserDirectory tmpUserDirectory = null;
        try {
            tmpUserDirectory = (UserDirectory) ApiLauncherFactory
                    .getInstance(ApiInstanceKey.USER_DIRECTORY);
        } catch (Exception exec) {
        }
        return tmpUserDirectory;
    }

    final RemoteAccess lookupRemoteAccess() {
        RemoteAccess tmpRemoteAccess = null;
        try {
            tmpRemoteAccess = (RemoteAccess) ApiLauncherFactory
                    .getInstance(ApiInstanceKey.REMOTE_ACCESS);
        } catch (Exception exec) {
        }
        return tmpRemoteAccess;
    }

    final PushNotification lookupPushNotification() {
        PushNotification tmpNotification = null;
        try {
            tmpNotification = (PushNotification) ApiLauncherFactory
                    .getInstance(ApiInstanceKey.PUSH_NOTIFICATION);
        } catch (Exception exec) {
        }
        return tmpNotification;
    }

    final ContactsImport lookupContactsImport() {
        ContactsImport tmpContactsImport = null;
        try {
            tmpContactsImport = (ContactsImport) ApiLauncherFactory
                    .getInstance(ApiInstanceKey.CONTACTS_IMPORT);
        } catch (Exception exec) {
        }
        return tmpContactsImport;
    }

    final SyncLauncher lookupSyncLauncher() {
        SyncLauncher tmpSyncLauncher = null;
        try {
            tmpSyncLauncher = (SyncLauncher) ApiLauncherFactory
                    .getInstance(ApiInstanceKey.SYNC);
        } catch (Exception exec) {
        }
        return tmpSyncLauncher;
    }
    
    
    public final SyncLauncher getSyncLauncher() {
        return syncLauncher;
    }
    
    public final UserDirectory getUserDirectory() {
        return userDirectory;
    }
    
    public final RemoteAccess getRemoteAccess() {
        return remoteAccess;
    }
    
    public final PushNotification getPushNotification() {
        return pushNotification;
    }
    
    public final ContactsImport getContactsImport() {
        return contactsImport;
    }

    /**
     * A null URL, the initial value, makes startSync leave the server parameters as the SDK
     * already has them.
     */
    public final void setServerUrl(final String serverUrl) {
        this.serverUrl = serverUrl;
    }
    
    
    @Override
    public void onServiceStarted() {
        serviceStarted.set(true);    
    }

    @Override
    public void onServiceStopped() {
        // Listeners run before the handles are cleared, so getters still return the old handles
        // inside onSdkStopped.
        for (SdkListener listener : listeners) {
            listener.onSdkStopped();
        }
        listeners.clear();
        
        serviceStarted.set(false);
        syncLauncher = null;
        userDirectory = null;
        remoteAccess = null;
        pushNotification = null;
        contactsImport = null;
        // If unregistering throws, apiInstance keeps its old value and a later close still tries
        // to close the factory instance.
        try {
            if (apiInstance != null) {
                apiInstance.unregisterServiceObserver(this);
                apiInstance = null;
            }
        } catch (ApiException e) { }
    }
    
    /**
     * After a normal onServiceStopped apiInstance is null, so close then does nothing.
     */
    public final void close() {
        try {
            if (apiInstance != null) {
                ApiLauncherFactory.closeInstance(context.getApplicationContext(), false);
            }
        } catch (ApiException e) {
        }    
    }
    
    public final void connect(final IOperationObserver observer) {

        // Already connected or started: return without calling the observer at all, so callers get
        // no onEnd for this call.
        if (syncLauncher != null || serviceStarted.get()) {
            return;
        }
        
        try {
            // Creation and logging errors are ignored; whether connect can proceed is decided by
            // getSDKInstance below.
            ApiLauncherFactory.createInstance(context.getApplicationContext(), R.xml.c, R.xml.a);
            ApiLauncherFactory.enableLogs(context.getApplicationContext(), false);
        } catch (ApiException e) {
        }

        try {
            // Registering here is what makes onServiceStarted and onServiceStopped reach this
            // object; with a null instance the thread below can only time out.
            apiInstance = ApiLauncherFactory.getSDKInstance();
            if (apiInstance != null) {
                apiInstance.registerServiceObserver(this);
            }
        } catch (Exception e) {
        }
        
        // Wait up to one minute for the SDK service to start, then resolve its APIs
        new Thread(new Runnable() {

            public void run() {
                // Deadline is now plus 60 * 1000 = 60000 ms; with 200 ms waits the loop checks the
                // flag roughly 300 times.
                long lDate = System.currentTimeMillis() + 60 * 1000;

                synchronized (serviceStarted) {
                    while (lDate - System.currentTimeMillis() > 0) {
                        if (serviceStarted.get()) {

                            syncLauncher = lookupSyncLauncher();
                            userDirectory = lookupUserDirectory();
                            remoteAccess = lookupRemoteAccess();
                            pushNotification = lookupPushNotification();
                            contactsImport = lookupContactsImport();
                            
                            // onEnd runs on this background thread, not the caller's, after all
                            // five lookups; some handles may still be null.
                            observer.onEnd(new OperationResult(OperationResult.RESULT_SUCCEEDED));
                            return;
                        }
                        try {
                            // An interrupt is ignored and the loop keeps waiting until the
                            // deadline.
                            serviceStarted.wait(200);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // Reached only when the minute passes without the service starting.
                observer.onEnd(new OperationResult(OperationResult.RESULT_FAILED));
            }
        }).start();
    }    
    
    
    public final void startSync(SyncProfile profile, boolean bAuto, boolean allLocalChanges, boolean bManual, boolean bForce) throws SyncException {

        Map<SyncDatabaseConfigKey, Object> mapConfigParams;
        // The contact database is registered with its current configuration on every call.
        mapConfigParams = syncLauncher.getDataBaseConfiguration(SyncDatabase.CONTACT);
        syncLauncher.registerDatabase(SyncDatabase.CONTACT, mapConfigParams);
        // Both server addresses are set to the NAB server before every start or resume.
        if (serverUrl != null) {
            final Map<SyncConfigKey, Object> serverParams = syncLauncher.getSyncParameters();
            serverParams.put(SyncConfigKey.SERVER_URL, serverUrl);
            serverParams.put(SyncConfigKey.SERVER_WIFI_URL, serverUrl);
            syncLauncher.setSyncParameters(serverParams);
        }
        
        final SyncHistoryList syncHistory = syncLauncher.getHistory();
        if (null != syncHistory) {
            // A suspended last sync is resumed instead of starting a new one unless forced; for
            // example bForce false with a suspended sync calls resumeLastSync and returns,
            // ignoring bAuto and allLocalChanges.
            if (syncHistory.isLastSyncSuspended() && !bForce) {
                syncLauncher.resumeLastSync();
                return;
            }
        }
        // A manual request without force can only resume, so with nothing suspended it starts
        // nothing.
        if (bManual && !bForce) {
            return;
        }
        
        // Scheduled mode when bAuto is true, manual mode otherwise.
        SyncType syncType = SyncType.SYNC_TYPE_MODE_MANUAL;
        if (bAuto) {
            syncType = SyncType.SYNC_TYPE_MODE_SCHEDULED;
        }
        
        Map<SyncConfigKey, Object> configParams = syncLauncher.getSyncParameters();
        if (allLocalChanges) {
            // The previous transfer mode is saved under the AUTO key only when that key is absent,
            // so repeated all-changes syncs do not overwrite the saved mode with ALL; e.g. mode X
            // becomes ALL with X saved, and a later call without allLocalChanges restores X.
            if (!configParams.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)) {
                configParams.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO, configParams.get(SyncConfigKey.SYNC_TRANSFER_MODE));
            }
            configParams.put(SyncConfigKey.SYNC_TRANSFER_MODE, SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL);
        } else {
            // The saved key is never removed, so every later non-all sync restores that same saved
            // mode.
            if (configParams.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)) {
                configParams.put(SyncConfigKey.SYNC_TRANSFER_MODE, configParams.get(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO));
            }
        }
        
        syncLauncher.setSyncParameters(configParams);
        
        syncLauncher.startSync(profile, new SyncDatabase[] { SyncDatabase.CONTACT },
                syncType);
    }
    
    public final void checkPendingCount() {
        try {
            // The pending count is requested but not returned here, and a SyncException is
            // ignored.
            syncLauncher.getPendingCount(new SyncDatabase[] {SyncDatabase.CONTACT});
        } catch (SyncException e) {
        }
    }
}
