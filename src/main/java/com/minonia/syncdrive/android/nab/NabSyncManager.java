/*
 * Keeps the shared synchronization state for the NAB service and turns public requests into one
 * background task per action. Every request goes through startServiceCall. On first use it
 * registers a content observer on raw contacts and subscribes the manager to the battery monitor,
 * then it executes a NabSyncManager$SyncWsgServiceAsyncTask. The tasks read and update this
 * class's package-private fields directly: syncing and auto-sync flags, battery-suspension flags,
 * retry counters and cached sync informations. Battery events come back in as BATTERY_LOW and
 * BATTERY_OK tasks, which suspend and later resume sync and auto sync.
 */
package com.minonia.syncdrive.android.nab;

import android.content.Context;
import android.provider.ContactsContract;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.NabAccount;
import com.minonia.syncdrive.android.nab.api.NabBatteryState;
import com.minonia.syncdrive.android.nab.api.NabExternalBattery;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NabSyncManager implements NabBatteryState {
    static final String TAG = NabSyncManager.class.getSimpleName(); // NOPMD
    NabManager nabManager;

    final Log log;
    private final Context context;
    /**
     * Retry counters read and reset by the sync task's onEnd: syncRetryCount for the invalid-URL
     * error and loginRetryCount for the expired-token error.
     */
    int syncRetryCount = 0;
    int loginRetryCount = 0;
    boolean syncing;
    boolean autoSync;
    /**
     * Ensures the manager is added to the battery monitor only once, on the first service call.
     */
    private volatile boolean mBatteryListenerAdded = false;
    NabExternalBattery mBatteryMonitor;
    /**
     * Set when BATTERY_LOW turned auto sync off, so BATTERY_OK turns it back on.
     */
    boolean resumeAfterBattery = false;
    /**
     * Set when a running sync was cancelled for low battery; the next startSync asks the service
     * to resume it.
     */
    boolean syncSuspendedBattery = false;
    /**
     * When set, startSync asks for a new sync instead of resuming the last one.
     */
    boolean forceNewSync = false;
    private List<NabSyncManager$NabSyncListener> listeners;

    /**
     * Created lazily by startServiceCall and null until the first service call.
     */
    NabSyncManager$ContactCountContentObserver contactCountObserver;

    /**
     * Cache returned by getSyncInformations and by light GET_SYNC_INFORMATIONS requests; the
     * task's onEnd replaces it.
     */
    NabSyncInformations syncInformations;

    private INabParameter syncParameters;

    public NabSyncManager(final Context context, final Log log, final NabManager nabManager,
            final NabExternalBattery battery, final INabParameter nabParameter) {
        this.context = context;
        this.log = log;
        this.nabManager = nabManager;
        listeners = new ArrayList<NabSyncManager$NabSyncListener>();
        mBatteryMonitor = battery;
        syncParameters = nabParameter;
    }

    public final void addListener(final NabSyncManager$NabSyncListener listener) {
        // contains uses equals, so a listener already registered is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(final NabSyncManager$NabSyncListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void onBatteryLow() {
        // Battery events are ignored before authentication and no task is started.
        if (nabManager.isAuthenticationDone()) {
            startServiceCall(NabActions.BATTERY_LOW, null, null);
        }
    }

    @Override
    public final void onBatteryOk() {
        if (nabManager.isAuthenticationDone()) {
            // Skips the task when the low-battery handling left nothing to restore.
            if (syncSuspendedBattery || resumeAfterBattery) {
                startServiceCall(NabActions.BATTERY_OK, null, null);
            }
        }
    }

    private void startServiceCall(final NabActions action, final Map<String, Object> parameters,
            final NabResultHandler resultHandler) {
        // Observing Contacts changes
        if (contactCountObserver == null) {
            // Registration runs once; false means changes under descendant URIs are not reported.
            // A failed registration is ignored and the observer field stays set, so registration
            // is not retried.
            contactCountObserver = new NabSyncManager$ContactCountContentObserver();
            try {
                this.context.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI,
                        false, contactCountObserver);
            } catch (Exception e) {
            }
        }

        if (mBatteryMonitor != null && !mBatteryListenerAdded) {
            mBatteryMonitor.addListener(this);
            mBatteryListenerAdded = true;
        }

        // Each call creates a new task; tasks run independently and share this manager's state.
        new NabSyncManager$SyncWsgServiceAsyncTask(this, action, parameters, resultHandler).execute();
    }

    public final void startSync(final Map<String, Object> parameters,
            final NabResultHandler resultHandler) {
        final Map<String, Object> tmpParameters;
        // A map supplied by the caller is modified in place with the flags and headers below.
        if (parameters != null) {
            tmpParameters = parameters;
        } else {
            tmpParameters = new HashMap<String, Object>();
        }
        if (syncSuspendedBattery) {
            tmpParameters.put("sync-force-resume-last-sync", true);
            tmpParameters.put("sync-force-new-sync", false);
        }
        // Checked after the suspension flag, so forceNewSync wins: with both set, resume-last is
        // false and new-sync is true.
        if (forceNewSync) {
            tmpParameters.put("sync-force-resume-last-sync", false);
            tmpParameters.put("sync-force-new-sync", true);
        }
        // The two header name/value pairs from the parameter source go to the service together
        // under one key.
        if (syncParameters != null) {
            Map<Object, Object> map = new HashMap<Object, Object>();
            map.put(syncParameters.getFirstHeaderName(), syncParameters.getFirstHeaderValue());
            map.put(syncParameters.getSecondHeaderName(), syncParameters.getSecondHeaderValue());
            tmpParameters.put("sync-headers", map);
        }
        // Cleared before the task starts so a later battery-ok event does not restart this sync
        // again.
        syncSuspendedBattery = false;

        startServiceCall(NabActions.SYNCHRONIZE, tmpParameters, resultHandler);
    }

    public final void cancelSync() {
        cancelOrDeferSync();
    }

    /**
     * Called both by cancelSync and by the BATTERY_LOW branch of the task.
     */
    protected final void cancelOrDeferSync() {
        if (nabManager.isAuthenticationDone()) {
            // A sync suspended for low battery has already been cancelled, so the cancel is
            // recorded instead: the pending resume is dropped and the next startSync asks for a
            // new sync.
            if (syncSuspendedBattery) {
                forceNewSync = true;
                syncSuspendedBattery = false;
            } else {
                startServiceCall(NabActions.CANCEL_SYNC, null, null);
            }
        }
    }

    public final void getSyncAccount(final NabResultHandler resultHandler) {
        startServiceCall(NabActions.GET_SYNC_ACCOUNT, null, resultHandler);
    }

    public final void setSyncAccounts(final List<NabAccount> nabAccounts) {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("nab_accounts", nabAccounts);

        startServiceCall(NabActions.SET_SYNC_ACCOUNT, parameters, null);
    }

    public final void fetchSyncInformations(final NabResultHandler resultHandler,
            final boolean fullData) {

        final Map<String, Object> parameters = new HashMap<String, Object>();
        // The task reads this to choose between returning the cached answer and a full fetch
        // delivered later through onEnd.
        parameters.put("nab_sync_informations_full", fullData);

        startServiceCall(NabActions.GET_SYNC_INFORMATIONS, parameters, resultHandler);
    }

    public final NabSyncInformations getSyncInformations() {
        return syncInformations;
    }

    /**
     * Reads both flags from the given proxy's service. A NabException stops the update at that
     * point and listeners are not notified.
     */
    public final void refreshSyncState(final NabProxy proxy) {
        try {
            this.autoSync = proxy.getService().isAutoSyncEnabled();
            this.syncing = proxy.getService().isSyncing();
            setSyncing(this.syncing);
            notifyIfSyncing();
        } catch (NabException e) {
            // do nothing if we cannot connect
        }
    }

    public final void notifyIfSyncing() {
        if (this.syncing) {
            notifyListeners();
        }
    }

    public final boolean isAutoSync() {
        return autoSync;
    }

    public final boolean isSyncing() {
        return syncing;
    }

    public final void setAutoSync(final boolean autoSynchro, final NabResultHandler resultHandler) {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("nab_auto_sync", autoSynchro);
        startServiceCall(NabActions.SET_AUTO_SYNC, parameters, null);
        // The local flag changes as soon as the task is queued, before the service applies the
        // setting.
        this.autoSync = autoSynchro;
    }

    public final void setOnlyWifi(final boolean onlyWifi, final NabResultHandler resultHandler) {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("nab_only_wifi", onlyWifi);
        startServiceCall(NabActions.SET_NETWORK, parameters, null);
    }

    public final void setAllowRoaming(final boolean allowRoaming,
            final NabResultHandler resultHandler) {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("nab_allow_roaming", allowRoaming);
        startServiceCall(NabActions.SET_ALLOW_ROAMING, parameters, null);
    }

    public final void setSyncing(final boolean isSyncing) {
        if (this.syncing != isSyncing) {
            this.syncing = isSyncing;
        }
    }

    /**
     * Notify all registered listeners that the synchronization state has changed
     */
    final void notifyListeners() {
        // Called by BATTERY_OK after restarting a sync and by notifyIfSyncing; callbacks run on
        // the calling thread.
        for (NabSyncManager$NabSyncListener listener : listeners) {
            listener.onSyncStateChanged();
        }
    }
}
