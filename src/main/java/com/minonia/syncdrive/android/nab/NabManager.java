package com.minonia.syncdrive.android.nab;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.model.NabBatteryGlue;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.fusionone.android.sync.provider.Settings$SettingsTable;
import com.minonia.auth.AuthenticationManager;
import com.minonia.syncdrive.android.nab.api.INabActivityTracker;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.vox.SdkAccess;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The app's entry to the contacts backup (NAB): it is given the NAB server address and the user's
 * token (authenticate), hands the service calls their proxy to the contacts sync service, and
 * holds the contacts sync manager, the contacts activity tracker and the battery glue.
 */
@Singleton
public class NabManager implements NabManager$SyncObserver {

    static final String TAG = "NabManager";

    final Context context;
    final Log log;
    final Provider<AuthenticationManager> authenticationManagerProvider;
    final Provider<ApiConfigManager> apiConfigManagerProvider;
    private final NabUtil nabUtil;
    private final SdkAccess sdkAccess;
    private final NabService service;
    private final NabSyncManager nabSyncManager;
    private final NabActivityTracker activityTracker;
    private final List<NabManager$AuthListener> authListeners = new ArrayList<NabManager$AuthListener>();

    private volatile String token;

    private volatile boolean authenticationDone;

    private final NabRequestHandler requestHandler;

    private final NabContactsOperations contactsOperations;

    @Inject
    public NabManager(Context context, Log log, BatteryState batteryState,
            Provider<AuthenticationManager> authenticationManagerProvider,
            Provider<ApiConfigManager> apiConfigManagerProvider, NabUtil nabUtil) {
        this.context = context;
        this.log = log;
        this.authenticationManagerProvider = authenticationManagerProvider;
        this.apiConfigManagerProvider = apiConfigManagerProvider;
        this.nabUtil = nabUtil;
        sdkAccess = new SdkAccess(context, log);
        service = new NabService(context, log, sdkAccess);
        nabSyncManager = new NabSyncManager(context, log, this, new NabBatteryGlue(batteryState), null);
        activityTracker = new NabActivityTracker(service);
        requestHandler = new NabRequestHandler(this);
        contactsOperations = new NabContactsOperations(context, log);
    }

    /**
     * Sets the NAB server and the user's token for the service calls, marks the contacts backup as
     * provisioned, and wakes the calls that wait for them.
     *
     * @throws NabException RESULT_INVALID_URL when no server address is given
     */
    public void authenticate(String nabUrl, String token) throws NabException {
        if (TextUtils.isEmpty(nabUrl)) {
            throw new NabException(OperationResult.RESULT_INVALID_URL);
        }
        service.setServerUrl(nabUrl);
        this.token = token;
        nabUtil.setStateProvisioned(true);
        List<NabManager$AuthListener> toNotify;
        synchronized (authListeners) {
            authenticationDone = true;
            toNotify = new ArrayList<NabManager$AuthListener>(authListeners);
            authListeners.clear();
        }
        for (NabManager$AuthListener listener : toNotify) {
            listener.onAuthChanged();
        }
    }

    public boolean isAuthenticationDone() {
        return authenticationDone;
    }

    /**
     * The listener is told once, when authenticate next succeeds.
     */
    public void addAuthListener(NabManager$AuthListener listener) {
        boolean done;
        synchronized (authListeners) {
            done = authenticationDone;
            if (!done && !authListeners.contains(listener)) {
                authListeners.add(listener);
            }
        }
        if (done) {
            listener.onAuthChanged();
        }
    }

    /**
     * True once the NAB server address is known.
     */
    public boolean isWsgAvailable() {
        return !TextUtils.isEmpty(service.getServerUrl());
    }

    /**
     * A new proxy to the contacts sync service, for one service call.
     */
    public NabProxy getProxy() {
        return new NabProxy(sdkAccess, service);
    }

    public NabSyncManager getNabSyncManager() {
        return nabSyncManager;
    }

    public INabActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public NabManager$SyncObserver getSyncObserver() {
        return this;
    }

    /**
     * A contacts sync succeeded: the sync listeners hear of it.
     */
    @Override
    public void onSyncSucceeded() {
        nabSyncManager.notifyListeners();
    }

    /**
     * Applies the contacts sync settings of the settings provider: auto sync follows
     * "contacts.sync", the network follows "is.wifi.on". With updateServer, a contacts sync then
     * brings the server in line at once when the contacts backup is on.
     *
     * @throws NabException RESULT_INVALID_URL when the server must be updated and no NAB server is
     *         known
     */
    public void updateSyncSettings(boolean updateServer, NabResultHandler resultHandler) throws NabException {
        ContentResolver resolver = context.getContentResolver();
        boolean contactsSync = Integer.valueOf(1).equals(Settings$SettingsTable.getIntSetting(resolver, "contacts.sync"));
        boolean wifiOnly = Integer.valueOf(1).equals(Settings$SettingsTable.getIntSetting(resolver, "is.wifi.on"));
        if (updateServer && !isWsgAvailable()) {
            throw new NabException(OperationResult.RESULT_INVALID_URL);
        }
        nabSyncManager.setAutoSync(contactsSync, null);
        nabSyncManager.setOnlyWifi(wifiOnly, null);
        if (updateServer && contactsSync) {
            nabSyncManager.startSync(new HashMap<String, Object>(), resultHandler);
        }
    }

    /**
     * Gets a fresh token for the contacts sync after the server refused the last one; false when
     * none could be had.
     */
    final boolean renewToken() {
        com.minonia.auth.sng.SnsAuthToken authToken = authenticationManagerProvider.get().getAuthToken(true, true, false);
        if (authToken == null) {
            return false;
        }
        token = authToken.getToken();
        return true;
    }

    /**
     * Reads the NAB server address of the configuration again, after the last one was refused;
     * false when there is none.
     */
    final boolean refreshServerUrl() {
        String nabUrl = apiConfigManagerProvider.get().getNabUrl();
        if (TextUtils.isEmpty(nabUrl)) {
            return false;
        }
        service.setServerUrl(nabUrl);
        return true;
    }

    /**
     * The calls to the NAB server (INITIAL_SETUP, GET_APP_TOKENS, GET_ACCOUNT_SUMMARY, RESET_APP,
     * ...).
     */
    public NabRequestHandler getRequestHandler() {
        return requestHandler;
    }

    /**
     * The same handler as getRequestHandler, for the callers that run actions through performAction.
     */
    public NabRequestHandler getActionHandler() {
        return requestHandler;
    }

    /**
     * Copies the SIM card's contacts into the device's contacts; see NabContactsOperations.
     *
     * @throws NabException RESULT_NOT_COMPLETED when an import is already running
     */
    public void importSimContacts(java.util.HashMap<String, Object> parameters,
            com.bridato.syncdrive.android.model.nab.NabResultHandlerEx resultHandler) throws NabException {
        contactsOperations.importSimContacts(parameters, resultHandler);
    }

    /**
     * Adds contacts to a cloud contact group (made first when new); see NabContactsOperations.
     */
    public void addGroupContact(java.util.Map<String, Object> parameters, NabResultHandler resultHandler) {
        contactsOperations.addGroupContact(parameters, resultHandler);
    }

    /**
     * The user's token for the NAB server, null before authenticate.
     */
    final String getToken() {
        return token;
    }

    /**
     * The NAB server address given to authenticate or read from the configuration, null before.
     */
    final String getNabServerUrl() {
        return service.getServerUrl();
    }

    /**
     * Sends the app's push registration id to the NAB server (UPDATEACCOUNT with "gcmId"), so the
     * contacts backup can reach this device.
     */
    public void registerGcmId(String gcmId) {
        java.util.Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("gcmId", gcmId);
        requestHandler.makeServiceCall(com.bridato.syncdrive.android.model.nab.util.NabActions.UPDATEACCOUNT, parameters, null);
    }

    /**
     * A push for the contacts backup (one without the "notification" payload of a share or album
     * push) tells that the contacts in the cloud changed: the contacts sync runs.
     */
    public void handlePushNotification(android.os.Bundle extras) {
        if (extras != null && !extras.containsKey("notification")) {
            java.util.Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("sync-from-push", true);
            nabSyncManager.startSync(parameters, null);
        }
    }
}
