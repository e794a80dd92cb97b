/*
 * Coordinates backup and contacts sync starts as one injected singleton. A typical start goes
 * through checkUpdatesThenSync, whose update check result flows through
 * SyncUtils$StartSyncAfterUpdateCheck to startSyncIfPermitted and then to startBackup. startBackup
 * runs a SyncUtilsTask built by the factory and routes its result through
 * SyncUtils$ApplyFlagsAfterSyncCheck into handleSyncFlags. handleSyncFlags applies the network
 * rules before it starts SyncService and the contacts sync. Progress and waiting state live in
 * SyncPreferences, the contacts backup status lives in preferencesEndPoint, and the cancel request
 * lives in SyncState. The helper callbacks reach the package-private fields directly.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.AsyncTaskHandler;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.nab.util.UpdateCheckUtilsTask;
import com.bridato.syncdrive.android.model.permission.CommonPermissionConstants;
import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.sng.SnsAuthToken;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class SyncUtils implements Constants
{
    /**
     * Holds the latest task started by startBackup; cancelSync cancels it and sets it back to
     * null.
     */
    private SyncUtilsTask syncTask;

    /**
     * Replaced by each checkUpdatesThenSync call that gets past the backup-running and sync-flag
     * checks.
     */
    public UpdateCheckUtilsTask updateCheckTask;

    @Inject
    public InstrumentationManager mInstrumentationManager;

    @Inject
    NotificationCreator mNotificationCreator;

    @Inject
    SyncListener mSynclistener;

    @Inject
    IPermissionNotification mPermissionNotifications;

    private Object wifiStateLock = new Object();

    /**
     * Both flags are volatile for reads outside the lock; they are written only while holding
     * wifiStateLock.
     */
    private volatile boolean wifiReady = false;
    
    /**
     * Set when a disconnect arrives before any connect; the next onWifiConnected clears it and
     * starts the default sync.
     */
    private volatile boolean syncPending = false;

    private final Context context;

    /**
     * Package-private so SyncUtils$ContactsSyncResultHandler can report failures; that handler
     * reports successful completion through mSynclistener instead.
     */
    final SyncListener syncListener;

    private final SyncUtilsTaskFactory syncUtilsTaskFactory;

    private final Log log;

    private final WifiStatusProvider wifiStatusProvider;

    private final ApiConfigManager apiConfigManager;

    private final Storage storage;

    private final DataStorage dataStorage;

    final SyncPreferences syncPreferences;

    final Provider<SyncConfigurationPrefHelper> syncConfigPrefHelperProvider;

    private final Provider<UploadQueue> uploadQueueProvider;

    private final SyncState syncState;
    private final NabUtil nabUtil;

    private final PreferenceManager preferenceManager;

    /**
     * Holds contacts_backup_status (1 while running, 2 when done) and initial_sync_key, and is
     * read directly by SyncUtils$ContactsSyncResultHandler.
     */
    final PreferencesEndPoint preferencesEndPoint;
    private final ErrorListener errorListener;

    private final NabManager nabManager;

    final Provider<PermissionManager> permissionManagerProvider;

    protected final ActivityManager activityManager;
    /**
     * Created in the constructor, not injected; startSyncIfPermitted builds permission requests
     * from it.
     */
    IPermissionConstants permissionConstants;

    private final AuthenticationManager authenticationManager;

    // Lets callbacks outside this class run the private flag handling.
    static void applySyncFlags(SyncUtils syncUtils, Context context, int flags, boolean isUpdatesAvailable) {
        syncUtils.handleSyncFlags(flags, isUpdatesAvailable);
    }

    @Inject
    public SyncUtils(Context context, SyncListener syncListener, SyncUtilsTaskFactory syncUtilsTaskFactory, Log log,
            WifiStatusProvider wifiStatusProvider, ApiConfigManager apiConfigManager, Storage storage,
            DataStorage dataStorage, SyncPreferences syncPreferences,
            Provider<SyncConfigurationPrefHelper> syncConfigPrefHelperProvider,
            Provider<UploadQueue> uploadQueueProvider, SyncState syncState, NabUtil nabUtil,
            AsyncTaskHandler asyncTaskHandler, PreferenceManager preferenceManager,
            PreferencesEndPoint preferencesEndPoint, ErrorListener errorListener, NabManager nabManager,
            Provider<PermissionManager> permissionManagerProvider, ActivityManager activityManager, AuthenticationManager authenticationManager) {
        this.context = context;
        this.syncListener = syncListener;
        this.syncUtilsTaskFactory = syncUtilsTaskFactory;
        this.log = log;
        this.wifiStatusProvider = wifiStatusProvider;
        this.apiConfigManager = apiConfigManager;
        this.storage = storage;
        this.dataStorage = dataStorage;
        this.syncPreferences = syncPreferences;
        this.syncConfigPrefHelperProvider = syncConfigPrefHelperProvider;
        this.uploadQueueProvider = uploadQueueProvider;
        this.syncState = syncState;
        this.nabUtil = nabUtil;
        this.preferenceManager = preferenceManager;
        this.preferencesEndPoint = preferencesEndPoint;
        this.errorListener = errorListener;
        this.nabManager = nabManager;
        this.permissionManagerProvider = permissionManagerProvider;
        this.activityManager = activityManager;
        permissionConstants = new CommonPermissionConstants();
        this.authenticationManager = authenticationManager;
    }

    /**
     * Decides from the flag bits and the current network whether to start SyncService and the
     * contacts sync. Bit 1 marks an automatic start, bit 2 allows mobile data, and bit 0x10 skips
     * every network check. Example: with flags 1, the wifi-only setting on and only mobile data
     * connected, bit 2 is clear, so the method reports err_backup_on_mobile when in the foreground
     * and starts nothing.
     */
    private void handleSyncFlags(int flags, boolean isUpdatesAvailable) {
        boolean connected = wifiStatusProvider.isConnected();
        boolean autoStart = ((flags & 1) > 0);
        boolean mobileDataManual = ((flags & 2) > 0);
        boolean disableSyncTypeOptions = ((flags & 0x10) > 0);
        if (!disableSyncTypeOptions) {
            boolean onWifiOnly = syncConfigPrefHelperProvider.get().getBoolean("is.wifi.on");
            boolean hasWifi = wifiStatusProvider.isWifiConnected();
            Object[] data7 = { onWifiOnly, connected, hasWifi, wifiStatusProvider.getConnectionDetails() };
            if (!connected) {
                // getBackupInfo keeps NO_WIFI_OR_MOBILE for starts other than automatic ones;
                // automatic starts report ABORT_SILENTLY.
                syncListener.onBackupStateChanged(SyncUtils$BACKUP_STATE.CANCELLED, getBackupInfo(
                        SyncUtils$BACKUP_INFO.NO_WIFI_OR_MOBILE, autoStart), true);
                if (isAppInForeground()) {
                    errorListener.onError("err_backup_aborted");
                }
                return;
            }
            // An automatic start on mobile data with the wifi-only setting on is dropped, while a
            // non-automatic start in the same situation is parked until wifi arrives.
            if (autoStart) {
                if (onWifiOnly && !hasWifi && !mobileDataManual) {
                    if (isAppInForeground()) {
                        errorListener.onError("err_backup_on_mobile");
                    }
                    return;
                }
            } else {
                if (onWifiOnly && !hasWifi) {
                    // The flags are stored so the wait can restart the sync with them later;
                    // returning here skips SyncService and the contacts sync.
                    waitForWifi(flags);
                    return;

                }
            }
        }
        // SyncService starts only when the check found updates; the contacts sync and
        // onSyncRequested below run in either case once the network checks pass.
        if (isUpdatesAvailable) {
            Intent syncServiceIntent = new Intent(context, SyncService.class);
            syncServiceIntent.putExtra("flags", flags);
            context.startService(syncServiceIntent);
        }
        // isAutoSync is true only when flags equals exactly 4, so 4 combined with any other bit
        // counts as not automatic.
        syncContacts((flags == 4), mobileDataManual);
        syncPreferences.onSyncRequested();
    }

    /**
     * Cancels any pending wifi wait first. Nothing happens while a backup runs or while the sync
     * flag is set. Otherwise the update check runs, and SyncUtils$StartSyncAfterUpdateCheck passes its result and the same
     * flags to startSyncIfPermitted.
     */
    public final void checkUpdatesThenSync(Context context, int flags) {
        stopWaitingForWifi();
        if (!syncListener.isBackupRunning()) {
            if (!syncPreferences.isSyncFlagSet()) {
                SyncUtils$StartSyncAfterUpdateCheck callback = new SyncUtils$StartSyncAfterUpdateCheck(this, context, flags);
                // Here autoStart means flags equal exactly 4, unlike handleSyncFlags, where bit 1
                // marks an automatic start.
                boolean autoStart = flags == 4;
                // The task gets the injected application context, while the caller's context goes
                // into the callback and from there to startSyncIfPermitted, which needs an
                // Activity to ask for permissions.
                updateCheckTask = new UpdateCheckUtilsTask(log, this.context, callback, autoStart, this.context.getResources(),nabManager);
                updateCheckTask.execute();
            }
        }
    }

    /**
     * Starts only the contacts sync, as a non-automatic request without mobile data confirmation;
     * no network checks, update check or SyncService are involved.
     */
    public final void startSync() {
        syncContacts(false, false);
    }

    /**
     * Starts a backup for the given flags, or resets the service state if requested.
     *
     * @param context
     * @param flags
     */
    public final void startBackup(Context context, int flags, boolean resetServiceState) {
        // The three paths exclude each other and are tried in order. A reset request wins. Next,
        // an automatic start (bit 1) applies the flags at once as if updates were found. Any other
        // start runs a SyncUtilsTask whose result reaches handleSyncFlags through
        // SyncUtils$ApplyFlagsAfterSyncCheck.
        boolean isAutoStart = (flags & 1) > 0;
        boolean isManualStart = (flags & 4) > 0;
        boolean noLocationUri = TextUtils.isEmpty(apiConfigManager.getLocationUri());

        boolean connected = wifiStatusProvider.isConnected();

        if (resetServiceState){
            syncPreferences.resetServiceState();
        } else if (isAutoStart) {
            // The cancelled state with ABORT_SILENTLY is reported first, and handleSyncFlags may
            // still start SyncService afterwards because updates are assumed available.
            syncListener.onBackupStateChanged(SyncUtils$BACKUP_STATE.CANCELLED, SyncUtils$BACKUP_INFO.ABORT_SILENTLY,true);
            handleSyncFlags(flags, true);
        } else {
            SyncUtils$ApplyFlagsAfterSyncCheck callback = new SyncUtils$ApplyFlagsAfterSyncCheck(this, context, flags);

            boolean isUpdatesAvailable = false;

            if (isManualStart) {
                boolean anyNetworkAllowed = !syncConfigPrefHelperProvider.get().getBoolean(
                        "is.wifi.on");
                boolean wifiConnected = wifiStatusProvider.isWifiConnected();
                syncPreferences.isFirstBackup();

                boolean hasAccessTokenAndSettings;
                if (preferenceManager.getSettingsState() == 0 || preferenceManager.getAuthorizationState() == 0) {
                    hasAccessTokenAndSettings = true;
                } else {
                    hasAccessTokenAndSettings = false;
                }

                // The value is true when any one of these holds: there is no location URI, wifi is
                // connected, the device is connected with the wifi-only setting off, or either the
                // settings or the authorization state is 0. Example: with wifi-only on, only
                // mobile connected, a location URI set and both states 1, the value is false.
                isUpdatesAvailable = noLocationUri || wifiConnected
                        || (connected && anyNetworkAllowed) || hasAccessTokenAndSettings;
            }

            // The factory builds the task, and SyncUtilsTask's constructor clears the cancel
            // request in syncState.
            syncTask = syncUtilsTaskFactory.create(callback, isUpdatesAvailable);
            syncTask.execute();
        }
    }

    /**
     * Stops waiting for wifi if currently waiting
     */
    public final void stopWaitingForWifi() {
        // Checks the stored waiting flag first, so a call while not waiting leaves the service
        // untouched.
        if (syncPreferences.isWaitingForWifi()) {
            syncPreferences.setWaitingForWifi(false);
            Intent wifiService = new Intent(context, WaitForWifiService.class);
            context.stopService(wifiService);
        }

    }

    /**
     * Stores the waiting state and flags before starting WaitForWifiService, which reads the
     * waiting flag in onStartCommand and stops itself when the flag is clear.
     */
    public final void waitForWifi(int flags) {
        syncPreferences.setWaitingForWifi(true);
        syncPreferences.setWaitingForWifiFlags(flags);
        Intent wifiService = new Intent(context, WaitForWifiService.class);
        context.startService(wifiService);
    }

    public final boolean isWaitingForWifi() {
        return syncPreferences.isWaitingForWifi();
    }

    public final int getSyncStatus() {
        return syncPreferences.getSyncStatus();
    }

    /**
     * Starts the contacts backup on a background thread if contacts sync is enabled
     */
    private void syncContacts(final boolean isAutoSync, final boolean manualSyncOver) {
        // Needs both the configuration switch and a contacts.sync setting equal to 1; a missing
        // setting (null) does not equal 1 and also skips the sync.
        if (apiConfigManager.isContactsBackupEnabled()) {
            if (Integer.valueOf(1).equals(Settings$SettingsTable.getIntSetting(context.getContentResolver(), "contacts.sync"))) {
                final Map<String, Object> parameters = new HashMap<String,Object>();
                parameters.put("sync-from-alarm",isAutoSync);
                parameters.put("sync-manual-start-confirmed", manualSyncOver);
                syncPreferences.markContactsBackupStarted();
                // Only non-automatic syncs announce the start, and the sync itself then runs on a
                // new plain Thread rather than on the caller's thread.
                if (!isAutoSync) {
                    syncListener.onContactsBackupStarting();
                }
                new Thread(new SyncUtils$ContactsSyncRunnable(this, parameters, isAutoSync)).start();
            }
        }
    }

    /**
     * A token is required first, and a null token becomes an AuthModelException. Both failure
     * kinds then end the same way, with onContactsBackupFailed and a service-state reset;
     * authentication failures use error code 0.
     */
    final void runContactsSync(Map<String,Object> parameters, final boolean isAutoSync) {
        try {
            SnsAuthToken authToken = authenticationManager.getAuthToken(true, true, false);
            if (authToken == null) {
                throw new AuthModelException("err_auth", "No token for the contacts sync", null);
            }
            nabManager.authenticate(apiConfigManager.getNabUrl(), authToken.getToken());
            // Completion and asynchronous failures arrive through SyncUtils$ContactsSyncResultHandler;
            // onContactsBackupStarted only means the request was handed over.
            nabManager.getNabSyncManager().startSync(parameters, new SyncUtils$ContactsSyncResultHandler(this, isAutoSync));
            if (!isAutoSync) {
                syncListener.onContactsBackupStarted();
            }
        } catch (NabException nabEx) {
            syncListener.onContactsBackupFailed(nabEx.getErrorCode());
            syncPreferences.resetServiceState();
        }catch (AuthModelException authEx) {
            syncListener.onContactsBackupFailed(0);
            syncPreferences.resetServiceState();
        }
    }

    /**
     * Cancels the pending check task, then the contacts sync, then the upload queue, and stops the
     * running backup (SyncService). The cancel request stays set afterwards until a new
     * SyncUtilsTask is constructed.
     */
    public final void cancelSync(boolean cleanState) {
        if (syncTask != null) {
            // Cancels with interruption allowed; clearing the field means a second cancelSync
            // skips this step.
            syncTask.cancel(true);
            syncTask = null;
        }
        if (apiConfigManager.isContactsBackupEnabled()) {
            if (Integer.valueOf(1).equals(Settings$SettingsTable.getIntSetting(context.getContentResolver(), "contacts.sync"))) {
                if (nabManager!=null) {
                    // The cancelled callback below runs whether or not a contacts sync was running.
                    nabManager.getNabSyncManager().cancelSync();
                    // Status 2 is written by SyncUtils$ContactsSyncResultHandler after a successful contacts sync, so a
                    // finished backup is not reported as cancelled.
                    if(preferencesEndPoint.getInt("contacts_backup_status") != 2) {
                        syncListener.onContactsBackupCancelled();
                    }
                }
            }
        }
        // Set after the contacts step and before the upload queue is cancelled, so isSyncRunning
        // reports false from here on even while the queue is still stopping.
        syncState.setCancelRequested(true);
        uploadQueueProvider.get().cancel(cleanState);
        context.stopService(new Intent(context, SyncService.class));
    }

    public final void stopSync(){
        cancelSync(false);
    }

    /**
     * Brings the stored contacts backup status in line with the contacts sync: 1 while it runs,
     * 2 once a sync that was marked running is no longer running.
     */
    public final void updateSyncStatus() {
        boolean syncing = nabManager.getNabSyncManager().isSyncing();
        int status = preferencesEndPoint.getInt("contacts_backup_status", 0);
        // Statuses other than 1, such as 2 or the default 0, stay as they are while no sync runs.
        if (syncing && status != 1) {
            preferencesEndPoint.putInt("contacts_backup_status", 1);
        } else if (!syncing && status == 1) {
            preferencesEndPoint.putInt("contacts_backup_status", 2);
        }
    }

    /**
     * Turns the smart album setting off.
     */
    public final void disableSmartAlbumFeature() {
        syncConfigPrefHelperProvider.get().setBoolean("smart_album", false);
    }

    public final boolean isSyncRunning() {
        // Does not count as running while a cancel request is set, until a new SyncUtilsTask
        // clears it.
        return !syncState.isCancelRequested() && uploadQueueProvider.get().isRunning();
    }

    public final boolean isSyncEnabled() {
        return syncPreferences.isSyncFlagSet();
    }

    public final void clearSyncFlag() {
        syncPreferences.clearSyncFlag();
    }

    public final void onBackupCompleted() {
        mInstrumentationManager.trackAction("BackupCompleted");
        long default_value = 0;
        // initial_sync_key is written only while it still holds the default 0, so it keeps the
        // time of the first completed backup or started sync, whichever came first.
        long initialSynctime = preferencesEndPoint.getLong("initial_sync_key", default_value);
        if (initialSynctime == default_value) {
            preferencesEndPoint.putLong("initial_sync_key", System.currentTimeMillis());
        }
        syncPreferences.onBackupCompleted();
    }

    public final void onSyncStarted() {
        long default_value = 0;
        // Same first-time rule as onBackupCompleted, so whichever of the two runs first sets the
        // value.
        long initialSynctime = preferencesEndPoint.getLong("initial_sync_key", default_value);
        if (initialSynctime == default_value) {
            preferencesEndPoint.putLong("initial_sync_key", System.currentTimeMillis());
        }
        syncPreferences.onSyncStarted();
    }

    public final void onSyncFinished() {
        syncPreferences.onSyncFinished();
    }

	public final void pauseSync() {
		syncPreferences.pauseSync();
	}

	public final void resumeSync() {
		syncPreferences.resumeSync();
	}

    /**
     * True when path starts with the internal data storage path, or with the internal hidden dir
     * path followed directly by the hidden folder name. Only when neither matches and external
     * storage is available are the same two tests made against the external locations. An empty or
     * null storage path never matches.
     */
    public final boolean isPathInStorage(String path) {

        String dataStoragePath = null;
        String dataStorageHiddenPath = null;
        String altStoragePath = null;
        String altStorageHiddenPath = null;
        boolean result = false;

        // Internal
        HandsetStorageDetectionReason dectectionReason = HandsetStorageDetectionReason.READ_ONLY_ACCESS;
        dataStoragePath = storage.getDataStoragePath("SyncUtils", dectectionReason);
        File dataStorageHiddenFile = storage.getDataStorageHiddenDir("SyncUtils", dectectionReason);
        dataStorageHiddenPath = dataStorageHiddenFile == null ? null
                : dataStorageHiddenFile.getAbsolutePath();

        result = (!TextUtils.isEmpty(dataStoragePath) && path.startsWith(dataStoragePath))
                || (!TextUtils.isEmpty(dataStorageHiddenPath) && path.startsWith(dataStorageHiddenPath
                + apiConfigManager.getHiddenFolderName()));
        if (!result) {

            // External card check
            if (storage.isExternalStorageAvailable("SyncUtils", dectectionReason)) {
                // dataStoragePath is reused to hold the external storage path from here on.
                dataStoragePath = dataStorage.getExternalStoragePath("SyncUtils", dectectionReason);
                File altStorageHiddenFile = storage.getExternalStorageHiddenDir("SyncUtils", dectectionReason);
                altStorageHiddenPath = altStorageHiddenFile == null ? null : altStorageHiddenFile.getAbsolutePath();

                result = (!TextUtils.isEmpty(dataStoragePath) && path.startsWith(dataStoragePath))
                        || (!TextUtils.isEmpty(altStorageHiddenPath) && path.startsWith(altStorageHiddenPath
                        + apiConfigManager.getHiddenFolderName()));
            }
        }
        return result;
    }

    /**
     * Automatic starts abort silently; every other start keeps the given reason.
     */
    public final SyncUtils$BACKUP_INFO getBackupInfo(SyncUtils$BACKUP_INFO info, boolean isAutoStart) {
        return isAutoStart ? SyncUtils$BACKUP_INFO.ABORT_SILENTLY : info;

    }

    public final void acquireWakeLock(PowerManager.WakeLock lock, String tag) {
        // Acquires only when the lock is not already held, so repeated calls do not stack
        // acquisitions; a null lock is ignored.
        if (lock != null && !lock.isHeld()) {
            lock.acquire();
        }
    }

    public final void releaseWakeLock(PowerManager.WakeLock lock, String tag) {
        // Releases only a held lock, so a second call or a null lock does nothing.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    public final void onWifiConnected() {
       synchronized (wifiStateLock)
        {
            // Marks wifi as ready and, if a disconnect came in earlier while not ready, starts the
            // deferred default sync.
            wifiReady = true;
            if (syncPending)
            {
                syncPending = false;
                // The default sync request is issued while wifiStateLock is still held.
                startDefaultSync();
            }
        }
    }

    public final void onWifiDisconnected()
    {
        synchronized (wifiStateLock)
        {
            // Before any connect, a disconnect only sets syncPending; once wifiReady is set, each
            // disconnect starts the default sync right away.
            if (wifiReady)
            {
                syncPending = false;
                startDefaultSync();
            }
            else
            {
                syncPending = true;
            }
        }
    }
    // requests missing optional permissions before starting the backup
    public final void startSyncIfPermitted(Context context, int flags, boolean updateStatus) {
        // Here bit 1 is read as isContact and bit 2 as isMessage. Permissions are requested only
        // when all of these hold: the start is not manual, one of those bits is set, the context
        // is an Activity, and either contacts sync is allowed by both setting and configuration or
        // messages sync is on. A non-Activity context goes straight to startBackup.
        boolean isContact = (flags & 1) > 0;
        boolean isMessage = (flags & 2) > 0;
        boolean isManual = (flags & 4) > 0;
        boolean isPermissionEnabled = syncConfigPrefHelperProvider.get().getBoolean("contacts.sync");
        if (!isManual && (isContact || isMessage) && ((isPermissionEnabled && apiConfigManager.isContactsBackupEnabled())
                || syncConfigPrefHelperProvider.get().getBoolean("messages.sync")) && (context instanceof Activity)) {
            PermissionRequest contactsRequest = permissionManagerProvider.get().buildPermissionRequest(context, permissionConstants);
            // A null request means there is nothing to ask for, so the backup starts at once;
            // otherwise SyncUtils$StartBackupAfterPermissions carries the same arguments until the
            // permission flow ends.
            if (contactsRequest != null) {
                permissionManagerProvider.get().submitRequest((Activity)context,
                        new SyncUtils$StartBackupAfterPermissions(this, contactsRequest, context, flags, updateStatus), "optionalDataclass");
            } else {
                startBackup(context, flags, updateStatus);
            }
        } else {
            // A manual start that cannot show the permission notification is dropped without any
            // backup.
            if (!isManual || mPermissionNotifications.canShowNotification(context)) {
                // updateStatus becomes startBackup's resetServiceState argument, so a true result
                // resets the service state instead of starting a backup.
                startBackup(context, flags, updateStatus);
            }
        }
    }

    private void startDefaultSync(){
        // Flags 8 set none of bits 1, 2 and 4. startSyncIfPermitted therefore calls startBackup
        // directly, and when the update check returned false, startBackup runs a SyncUtilsTask
        // whose result reaches handleSyncFlags with the network checks active.
        checkUpdatesThenSync(context, 8);
    }

    private boolean isAppInForeground() {

        // True only when a running process with foreground importance has exactly this package's
        // name, so a process whose name adds a suffix does not count; a null process list gives
        // false.
        List<ActivityManager.RunningAppProcessInfo> runningProcs = activityManager
                .getRunningAppProcesses();
        if (null != runningProcs) {
            String packageName = context.getPackageName();

            for (ActivityManager.RunningAppProcessInfo proc : runningProcs) {
                if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (proc.processName.equals(packageName)) {
                        return true;
                    }

                }
            }

        }
        return false;
    }
}
