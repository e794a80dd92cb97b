/*
 * Every call that needs the SDK goes through launcher(), which registers this service as the
 * observer of whatever launcher SdkAccess currently holds, so sync callbacks arrive only after
 * such a call. initiateSyncNow and retrieveSyncInformations each park one observer in a field
 * before asking the SDK. onSyncState hands that observer its result once and then clears it, so a
 * second request made before the callback replaces the first observer. Settings go to the
 * preferences; setNetWork also pushes the transfer mode to the launcher. The history readers use
 * only the observed launcher and report nothing until launcher() has run.
 */
package com.minonia.syncdrive.android.nab;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.NabAccount;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.vox.SdkAccess;
import com.minonia.util.Log;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistory;
import com.vallevel.api.sync.launcher.SyncLauncher;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The contacts sync service that NabProxy hands out: it runs the contacts sync of the sync SDK
 * (SdkAccess) against the NAB server and keeps the contacts sync settings (auto sync, Wi-Fi only,
 * roaming, accounts not backed up) in the "nab_sync" preferences. A sync's result reaches the
 * observer given to initiateSyncNow; a pending count reaches the observer given to
 * retrieveSyncInformations.
 */
public class NabService implements SyncObserver {

    static final String TAG = "NabService";

    static final String PREFERENCES = "nab_sync";
    static final String AUTO_SYNC = "auto_sync";
    static final String ONLY_WIFI = "only_wifi";
    static final String ALLOW_ROAMING = "allow_roaming";
    static final String EXCLUDED_ACCOUNTS = "excluded_accounts";
    /**
     * Holds the count from the last GET_PENDING_COUNT callback, so getSyncInformations can report
     * it without asking the SDK again.
     */
    static final String PENDING_COUNT = "pending_count";

    private final Context context;
    private final Log log;
    private final SdkAccess sdkAccess;
    private final SharedPreferences preferences;

    /**
     * Written by authenticate and refreshServerUrl and read on sync and request threads; volatile
     * makes a new address visible to them.
     */
    private volatile String serverUrl;
    /**
     * The launcher this service is registered with; written only inside the synchronized
     * launcher(), while the history readers read it without the lock.
     */
    private SyncLauncher observedLauncher;
    /**
     * The one observer waiting for a sync result, guarded by this. It is set before startSync so a
     * refusal reported during startSync still finds it, and cleared once delivered.
     */
    private IOperationObserver syncObserver;
    /**
     * The one observer waiting for a pending count, guarded by this and handled like syncObserver.
     */
    private IOperationObserver informationsObserver;

    public NabService(Context context, Log log, SdkAccess sdkAccess) {
        this.context = context;
        this.log = log;
        this.sdkAccess = sdkAccess;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The address of the NAB server the contacts are synced with.
     */
    final void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    final String getServerUrl() {
        return serverUrl;
    }

    /**
     * The sync launcher of the connected SDK, observed by this service.
     *
     * @throws NabException RESULT_FAILED when the SDK is not connected
     */
    private synchronized SyncLauncher launcher() throws NabException {
        SyncLauncher launcher = sdkAccess.getSyncLauncher();
        if (launcher == null) {
            throw new NabException(OperationResult.RESULT_FAILED);
        }
        // A new launcher from a reconnected SDK is registered again; if registration fails,
        // observedLauncher is left as it was, so the next call tries again.
        if (launcher != observedLauncher) {
            try {
                launcher.registerSyncObserver(this);
            } catch (SyncException e) {
                throw new NabException(OperationResult.RESULT_FAILED);
            }
            observedLauncher = launcher;
        }
        return launcher;
    }

    /**
     * True when the SDK is connected and this service follows its syncs.
     */
    public boolean tryToConnect() throws NabException {
        // launcher() is called only when the SDK is connected, so a missing connection gives false
        // rather than an exception; a registration failure still throws.
        return sdkAccess.getSyncLauncher() != null && launcher() != null;
    }

    /**
     * Starts (or resumes a suspended) contacts sync. Parameters: "sync-from-alarm" (a scheduled
     * sync), "sync-manual-start-confirmed" (the user allows any network for this sync),
     * "sync-force-new-sync" (start afresh rather than resume).
     *
     * @param syncUrl the NAB server to sync with, null for the one the service was given
     * @return null when the sync started (its result then reaches the observer), else the reason
     *         it could not start
     */
    public OperationResult initiateSyncNow(Map<String, Object> parameters, String syncUrl, IOperationObserver observer)
            throws NabException {
        SyncLauncher launcher = launcher();
        // Checked first, so a running sync is reported as RESULT_NOT_COMPLETED even while roaming.
        if (launcher.isSyncing()) {
            return new OperationResult(OperationResult.RESULT_NOT_COMPLETED);
        }
        // Roaming is allowed only after setAllowRoaming(true); with no stored value a roaming
        // device gets RESULT_ROAMING_NOT_ALLOWED.
        if (!preferences.getBoolean(ALLOW_ROAMING, false) && isRoaming()) {
            return new OperationResult(OperationResult.RESULT_ROAMING_NOT_ALLOWED);
        }
        // A non-null syncUrl is used even when it is empty, and then gives RESULT_INVALID_URL
        // instead of falling back to serverUrl.
        String url = syncUrl != null ? syncUrl : serverUrl;
        if (TextUtils.isEmpty(url)) {
            return new OperationResult(OperationResult.RESULT_INVALID_URL);
        }
        sdkAccess.setServerUrl(url);
        // Only Boolean.TRUE counts: a missing key, false or the string "true" all leave the flag
        // off.
        boolean scheduled = Boolean.TRUE.equals(parameters.get("sync-from-alarm"));
        boolean anyNetwork = Boolean.TRUE.equals(parameters.get("sync-manual-start-confirmed"));
        boolean forceNew = Boolean.TRUE.equals(parameters.get("sync-force-new-sync"));
        synchronized (this) {
            syncObserver = observer;
        }
        try {
            sdkAccess.startSync(SyncProfile.SYNC, scheduled, anyNetwork, false, forceNew);
        } catch (SyncException e) {
            // The caller gets the failure as the return value, so the observer is cleared and no
            // later callback reaches it.
            synchronized (this) {
                syncObserver = null;
            }
            log.e(TAG, "contacts sync could not start", e);
            return new OperationResult(OperationResult.RESULT_FAILED);
        }
        // null means the sync has started; its outcome is delivered later through endSync.
        return null;
    }

    public void cancelOngoingSyncOp() throws NabException {
        try {
            launcher().stopSync(false);
        } catch (SyncException e) {
            throw new NabException(OperationResult.RESULT_FAILED);
        }
    }

    public boolean isSyncing() throws NabException {
        return launcher().isSyncing();
    }

    /**
     * The device accounts that hold contacts, each marked backed up unless excluded.
     */
    public List<NabAccount> getSyncAccounts() throws NabException {
        Set<String> contactTypes = new HashSet<String>();
        // Collects the account types that have a sync adapter for the contacts authority; a null
        // array leaves the set empty and no account is listed.
        SyncAdapterType[] adapters = android.content.ContentResolver.getSyncAdapterTypes();
        if (adapters != null) {
            for (SyncAdapterType adapter : adapters) {
                if (ContactsContract.AUTHORITY.equals(adapter.authority)) {
                    contactTypes.add(adapter.accountType);
                }
            }
        }
        AccountManager accountManager = AccountManager.get(context);
        Map<String, String> labels = new HashMap<String, String>();
        for (AuthenticatorDescription description : accountManager.getAuthenticatorTypes()) {
            // Each authenticator type gets its display label, or its type string when the label
            // cannot be loaded.
            labels.put(description.type, label(description));
        }
        // The excluded set holds "type/name" keys built by key(); with no stored set every account
        // is backed up.
        Set<String> excluded = preferences.getStringSet(EXCLUDED_ACCOUNTS, new HashSet<String>());
        List<NabAccount> accounts = new ArrayList<NabAccount>();
        for (Account account : accountManager.getAccounts()) {
            // Accounts of types without a contacts adapter are left out altogether.
            if (contactTypes.contains(account.type)) {
                accounts.add(new NabAccount(account.name, account.type, labels.get(account.type),
                        !excluded.contains(key(account.type, account.name))));
            }
        }
        return accounts;
    }

    /**
     * Stores which of the given accounts are backed up.
     */
    public void setSyncAccounts(List<NabAccount> accounts, IOperationObserver observer) throws NabException {
        // Copied so the set held by the preferences is not changed in place. Accounts not in the
        // list keep their state; for example, stored {"a/x"} with a/x enabled and b/y disabled
        // becomes {"b/y"}.
        Set<String> excluded = new HashSet<String>(preferences.getStringSet(EXCLUDED_ACCOUNTS, new HashSet<String>()));
        if (accounts != null) {
            for (NabAccount account : accounts) {
                if (account.isSyncEnabled()) {
                    excluded.remove(key(account.getType(), account.getName()));
                } else {
                    excluded.add(key(account.getType(), account.getName()));
                }
            }
        }
        preferences.edit().putStringSet(EXCLUDED_ACCOUNTS, excluded).apply();
    }

    /**
     * Counts the local changes not yet sent; the observer then receives the sync informations
     * under "nab_sync_informations".
     */
    public void retrieveSyncInformations(IOperationObserver observer, boolean full) throws NabException {
        // Fails with RESULT_FAILED before parking the observer when the SDK is not connected.
        SyncLauncher launcher = launcher();
        synchronized (this) {
            informationsObserver = observer;
        }
        try {
            // Asks for the contacts database only; the count arrives later through onSyncState as
            // GET_PENDING_COUNT.
            launcher.getPendingCount(new SyncDatabase[] { SyncDatabase.CONTACT });
        } catch (SyncException e) {
            synchronized (this) {
                informationsObserver = null;
            }
            throw new NabException(OperationResult.RESULT_FAILED);
        }
    }

    public void setAutoSync(boolean autoSync, IOperationObserver observer) throws NabException {
        preferences.edit().putBoolean(AUTO_SYNC, autoSync).apply();
    }

    public boolean isAutoSyncEnabled() throws NabException {
        // false when auto sync was never set.
        return preferences.getBoolean(AUTO_SYNC, false);
    }

    /**
     * Wi-Fi only or any network, for the syncs to come.
     */
    public void setNetWork(boolean onlyWifi) throws NabException {
        // Saved before launcher(), so the choice is kept even when the SDK is not connected and
        // RESULT_FAILED is thrown.
        preferences.edit().putBoolean(ONLY_WIFI, onlyWifi).apply();
        SyncLauncher launcher = launcher();
        try {
            Map<SyncConfigKey, Object> parameters = launcher.getSyncParameters();
            SyncConfigTransferMode mode = onlyWifi ? SyncConfigTransferMode.SYNC_TRANSFER_MODE_WIFI_ONLY
                    : SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL;
            // While a sync allowed on any network has overridden the mode, the saved one is set.
            if (parameters.containsKey(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO)) {
                parameters.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO, mode);
            } else {
                parameters.put(SyncConfigKey.SYNC_TRANSFER_MODE, mode);
            }
            // Writes back the whole map read above, with only the transfer mode entry changed.
            launcher.setSyncParameters(parameters);
        } catch (SyncException e) {
            throw new NabException(OperationResult.RESULT_FAILED);
        }
    }

    public void setAllowRoaming(boolean allowRoaming) throws NabException {
        preferences.edit().putBoolean(ALLOW_ROAMING, allowRoaming).apply();
    }

    @Override
    public void onSyncState(SyncState state, Map<SyncStateKey, Object> details) {
        // Absent for a normal start or end; the cast assumes the SDK stores a SyncRetCode under
        // this key.
        SyncRetCode code = (SyncRetCode) details.get(SyncStateKey.ERROR_CODE);
        switch (state) {
            case START_SYNC:
                // A sync refused before it started carries its reason.
                if (code != null) {
                    // A START_SYNC without a code is an ordinary start and leaves the observer
                    // waiting.
                    endSync(code);
                }
                break;
            case END_SYNC:
            case SUSPENDED:
                // A suspended sync also ends the wait. Only a sync whose last history entry
                // involved contacts reaches the observer, and with no code it counts as OK, that
                // is succeeded.
                if (isContactsSync()) {
                    endSync(code != null ? code : SyncRetCode.OK);
                }
                break;
            case GET_PENDING_COUNT:
                Long pending = (Long) details.get(SyncStateKey.PENDING_COUNT);
                // Stored before the observer is told, so the informations built for it already
                // carry the new count; a missing count is stored as 0, and the Long is narrowed to
                // int.
                preferences.edit().putInt(PENDING_COUNT, pending != null ? pending.intValue() : 0).apply();
                IOperationObserver observer;
                synchronized (this) {
                    // Taken and cleared under the lock so only one callback delivers it; the
                    // observer is called outside the lock.
                    observer = informationsObserver;
                    informationsObserver = null;
                }
                if (observer != null) {
                    observer.onEnd(withInformations(new OperationResult(OperationResult.RESULT_SUCCEEDED)));
                }
                break;
            default:
                break;
        }
    }

    private void endSync(SyncRetCode code) {
        IOperationObserver observer;
        synchronized (this) {
            observer = syncObserver;
            syncObserver = null;
        }
        if (observer != null) {
            int resultCode = toResultCode(code);
            OperationResult result = new OperationResult(resultCode);
            // Only a success carries the sync informations; every other result carries just its
            // code.
            observer.onEnd(resultCode == OperationResult.RESULT_SUCCEEDED ? withInformations(result) : result);
        }
    }

    /**
     * True when the sync just recorded worked on the contacts.
     */
    private boolean isContactsSync() {
        SyncLauncher launcher = observedLauncher;
        // No launcher or no history gives false.
        SyncHistory last = launcher != null ? launcher.getHistory().getLast() : null;
        if (last != null) {
            for (SyncHistory.DatabaseHistory database : last.Databases) {
                if (database.DatabaseName == SyncDatabase.CONTACT) {
                    return true;
                }
            }
            // An entry listing no database at all is treated as a contacts sync, so its observer
            // is still told.
            return last.Databases.length == 0;
        }
        return false;
    }

    private OperationResult withInformations(OperationResult result) {
        Map<String, Object> bundle = new HashMap<String, Object>();
        bundle.put("nab_sync_informations", getSyncInformations());
        result.setResponseBundle(bundle);
        return result;
    }

    /**
     * From the sync history: the last successful contacts sync and the contacts it brought; and
     * the last pending count.
     */
    final NabSyncInformations getSyncInformations() {
        long lastSuccess = 0;
        int newContacts = 0;
        SyncLauncher launcher = observedLauncher;
        if (launcher != null) {
            Iterator<SyncHistory> histories = launcher.getHistory().getAll();
            // Stops at the first OK or PARTIAL_OK entry, in getAll's order, that includes the
            // contacts database; newContacts counts the contacts added on the device by that sync.
            // With no such entry both values stay 0.
            while (histories.hasNext() && lastSuccess == 0) {
                SyncHistory history = histories.next();
                if (history.Status == SyncRetCode.OK || history.Status == SyncRetCode.PARTIAL_OK) {
                    for (SyncHistory.DatabaseHistory database : history.Databases) {
                        if (database.DatabaseName == SyncDatabase.CONTACT) {
                            lastSuccess = history.Date;
                            newContacts = database.ClientHistory.NumberAdded;
                        }
                    }
                }
            }
        }
        return new NabSyncInformations(lastSuccess, newContacts, preferences.getInt(PENDING_COUNT, 0));
    }

    /**
     * The contacts sent to the server (added or replaced) by the contacts syncs that ended since
     * the given time; 0 while the SDK is not connected.
     */
    final int countBackedUpSince(long since) {
        int count = 0;
        SyncLauncher launcher = observedLauncher;
        if (launcher != null) {
            Iterator<SyncHistory> histories = launcher.getHistory().getAll();
            // Stops at the first entry older than since, so it relies on getAll yielding the
            // newest entries first; entries of any status count. For example, two recent entries
            // with 3 added plus 2 replaced and 1 added give 6.
            while (histories.hasNext()) {
                SyncHistory history = histories.next();
                if (history.Date < since) {
                    break;
                }
                for (SyncHistory.DatabaseHistory database : history.Databases) {
                    if (database.DatabaseName == SyncDatabase.CONTACT) {
                        count += database.ServerHistory.NumberAdded + database.ServerHistory.NumberReplaced;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Never given null here, because endSync passes OK in place of a missing code. PARTIAL_OK
     * counts as success, and any code not listed becomes RESULT_FAILED.
     */
    static int toResultCode(SyncRetCode code) {
        switch (code) {
            case OK:
            case PARTIAL_OK:
                return OperationResult.RESULT_SUCCEEDED;
            case SYNC_ALREADY_STARTED:
                return OperationResult.RESULT_NOT_COMPLETED;
            case CANCELLED:
                return OperationResult.RESULT_CANCELLED;
            case SERVER_OVER_QUOTA:
                return OperationResult.RESULT_SERVER_OVER_QUOTA;
            case TRANSFER_MODE_MISMATCH:
                return OperationResult.RESULT_CANCELLED_WIFI_ONLY;
            case BAD_AUTHENTICATION:
            case TOKEN_EXPIRED:
                return OperationResult.RESULT_TOKEN_EXPIRED;
            case INVALID_URL:
                return OperationResult.RESULT_INVALID_URL;
            case ROAMING_NOT_ALLOWED:
                return OperationResult.RESULT_ROAMING_NOT_ALLOWED;
            default:
                return OperationResult.RESULT_FAILED;
        }
    }

    private boolean isRoaming() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, for example on a Wi-Fi-only tablet, the device counts as not
        // roaming.
        return telephonyManager != null && telephonyManager.isNetworkRoaming();
    }

    private String label(AuthenticatorDescription description) {
        try {
            // The label comes from the authenticator package's resources; a missing package or
            // resource falls back to the account type.
            return context.getPackageManager().getResourcesForApplication(description.packageName)
                    .getString(description.labelId);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return description.type;
        }
    }

    private static String key(String type, String name) {
        // For example, type "t" and name "n" give "t/n"; setSyncAccounts and getSyncAccounts must
        // build keys the same way.
        return type + "/" + name;
    }
}
