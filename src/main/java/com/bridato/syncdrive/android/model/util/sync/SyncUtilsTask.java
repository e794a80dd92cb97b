/*
 * Background check that decides whether a backup should follow: doInBackground runs runSyncCheck,
 * and onPostExecute hands the Boolean to the AbstractGuiCallback. syncState's checking flag is set
 * at the start of the check and cleared on completion, on cancellation or on a failed refresh.
 * When refreshConfig is set, the configuration is fetched first, and any failure there yields
 * false without scanning or checking. Otherwise the local media scan runs, and a remind-me-later
 * window may then suppress the update check.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Provider;

/**
 * Async task that optionally refreshes the configuration and then checks whether a sync should start
 */
public class SyncUtilsTask extends AsyncTask {

    private final boolean refreshConfig;
    private final boolean refreshLocalConfig;
    private final PreferencesEndPoint preferencesEndPoint;
    private SyncServiceChecker syncServiceChecker;
    private final ApiConfigUpdater apiConfigUpdater;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationManager authenticationManager;
    private final SyncState syncState;
    private final Provider<LocalMediaScanner> localMediaScannerProvider;

    private AbstractGuiCallback<Boolean> guiCallback;

    public SyncUtilsTask(Context context, Log log,
                         SyncServiceChecker syncServiceChecker, PreferencesEndPoint preferencesEndPoint,
                         ApiConfigUpdater apiConfigUpdater, ApiConfigManager apiConfigManager,
                         AuthenticationManager authenticationManager, SyncState syncState,
                         AbstractGuiCallback<Boolean> guiCallback,
                         Provider<LocalMediaScanner> localMediaScannerProvider,
                         boolean refreshConfig) {
        super(log);
        this.syncServiceChecker = syncServiceChecker;
        this.preferencesEndPoint = preferencesEndPoint;
        this.apiConfigUpdater = apiConfigUpdater;
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.syncState = syncState;
        this.syncState.setCancelRequested(false);
        this.guiCallback = guiCallback;
        this.refreshConfig = refreshConfig;
        // Read once from a boolean resource; it decides whether applyLocalConfig runs during a
        // refresh.
        this.refreshLocalConfig = context.getResources().getBoolean(R.bool.r);
        this.localMediaScannerProvider = localMediaScannerProvider;
    }

    /**
     * There are two refresh paths. With no location URI, the first-time path needs carrier
     * details, a token and then a non-empty location URI. With a URI, carrier details are fetched
     * again, forced when a refresh is required, and the operator's local config is loaded. Each
     * failure throws a ModelException, which is caught below.
     */
    private Boolean runSyncCheck() {
        syncState.setChecking(true);
        if (refreshConfig) {
            try {
                // without a location uri, fetch the global config and authenticate first
                if (TextUtils.isEmpty(apiConfigManager.getLocationUri())) {
                    // retrieve carrier details and authentication for the first time
                    Object carrierDetails = apiConfigUpdater.getCarrierDetails();
                    if (carrierDetails != null) {
                        if (refreshLocalConfig) {
                            apiConfigManager.applyLocalConfig();
                        }
                        boolean authenticationSuccess = false;
                        try {
                            authenticationSuccess = authenticationManager.getAuthToken() != null;
                        } catch (AuthModelException e) {
                            // Rewrapping the AuthModelException as a ModelException sends it to
                            // the same catch, which returns false.
                            throw new ModelException(e.getCode(), e.getMessage(), e.getException());
                        }
                        String locationUri = apiConfigManager.getLocationUri();

                        // The location URI is read again here because authentication may set it;
                        // the earlier empty check only chose this path.
                        if (!authenticationSuccess || TextUtils.isEmpty(locationUri)) {
                            throw new ModelException("err_illegalargument", "Initial auth did not succeed or did not return a location.uri");
                        }
                    } else {
                        throw new ModelException("err_illegalargument", "Could not download global config");
                    }
                } else {
                    // check if carrier details are present
                    boolean carrierDetailsPresent;
                    if (!apiConfigUpdater.isRefreshRequired()) {
                        carrierDetailsPresent = apiConfigUpdater.getCarrierDetails() != null;
                    } else {
                        carrierDetailsPresent = apiConfigUpdater.getCarrierDetails(true) != null;
                    }
                    if (carrierDetailsPresent) {
                        if (refreshLocalConfig && "default".equals(apiConfigManager.getOpCo())) {
                            apiConfigManager.applyLocalConfig();
                        }
                        // The operator is read again after applyLocalConfig, and an empty or
                        // default operator still ends the refresh with an exception.
                        if (!TextUtils.isEmpty(apiConfigManager.getOpCo()) && !"default".equals(apiConfigManager.getOpCo())) {
                            // load the local config for the current OpCo
                            apiConfigUpdater.loadLocalConfig(apiConfigManager);
                        } else {
                            throw new ModelException("err_illegalargument", "OpCo is null or default, can not refresh local config");
                        }
                    } else {
                        throw new ModelException("err_illegalargument", "Global config could not be retrieved");
                    }
                }
            } catch (ModelException e) {
                e.printStackTrace();
                syncState.setChecking(false);
                // Returning early skips the media scan and the update check for a failed refresh.
                return Boolean.FALSE;
            }
        }

        // rescan the local media folders
        localMediaScannerProvider.get().scan();

        Boolean updatesAvailable;
        long now = System.currentTimeMillis();
        // Math.abs also treats a stamp in the future as recent. Example: with an interval of
        // 86400000 ms and a stamp set two hours ago, the difference is 7200000, so the result is
        // false without running the check; an unset stamp of 0 gives a difference equal to the
        // current time.
        long timeDiff = Math.abs(now - preferencesEndPoint.getLong("remind_me_later_time_stamp", 0L));
        if (timeDiff < apiConfigManager.getRemindMeLaterInterval()) {
            updatesAvailable = false;
        } else {
            try {
                updatesAvailable = syncServiceChecker.checkForUpdates();
            } catch (Exception ex) {
                ex.printStackTrace();
                updatesAvailable = false;
            }
        }
        return updatesAvailable;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runSyncCheck();
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean updatesAvailable = (Boolean) result;
        syncState.setChecking(false);
        guiCallback.onSuccess(updatesAvailable);
    }

    @Override
    protected void onCancelled () {
        // Clears the checking flag that runSyncCheck set, as onPostExecute does for finished runs.
        syncState.setChecking(false);
        super.onCancelled();
    }

}
