/*
 * Runs one sync-related action against the NAB service on a background thread and reports the
 * outcome to a result handler. runOperation first calls ensureConnected and dispatches on the
 * action only when that returns null. Each branch either calls the service through the connected
 * proxy or reads and writes state kept on the owning NabSyncManager: sync and auto-sync flags,
 * battery-suspension flags, retry counters and cached sync informations. Results come back on two
 * paths: onPostExecute delivers runOperation's immediate result, and onEnd handles the outcome of
 * service operations that were given this task as their observer. onPostExecute clears the handler
 * and releases the proxy only for a non-null result, while onEnd always does both.
 */
package com.minonia.syncdrive.android.nab;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.NabAccount;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NabSyncManager$SyncWsgServiceAsyncTask extends WsgServiceAsyncTask {

    /**
     * The owning manager; its package-private fields are the state this task reads and updates in
     * place.
     */
    final NabSyncManager syncManager;

    public NabSyncManager$SyncWsgServiceAsyncTask(NabSyncManager manager,
            NabActions nabAction, Map<String, Object> nabParameters,
            NabResultHandler nabResultHandler) {
        // The logger and NabManager come from the owning manager, so the base class's
        // authentication wait and proxy lookup use the same NabManager the sync manager reports
        // to.
        super(manager.log, nabAction, nabParameters, nabResultHandler, manager.nabManager);
        syncManager = manager;
    }

    @Override
    protected final OperationResult runOperation(final String... objects) {
        // A non-null result here means authentication, WSG availability or the proxy connection
        // failed; the switch is skipped and that failure result is returned as is.
        OperationResult result = this.ensureConnected();
        if (result == null) {
            try {
                switch (action) {

                    case SYNCHRONIZE:
                        // Without a battery monitor there is no battery gate and the sync starts
                        // regardless. A low-battery result skips the service call entirely, and
                        // onPostExecute then reports it through onNabCallFail and clears the
                        // syncing flag.
                        if (syncManager.mBatteryMonitor != null && !syncManager.mBatteryMonitor.isOk()) {
                            // battery too low to synchronize
                            result = new OperationResult();
                            result.setResultCode(OperationResult.RESULT_LOW_BATTERY);
                        } else {
                            // This task is passed as the observer, so the sync's final outcome
                            // arrives later in onEnd; syncing is set only after initiateSyncNow
                            // returns without throwing.
                            result = this.proxy.getService().initiateSyncNow(parameters, null, this);
                            syncManager.setSyncing(true);
                        }
                        break;

                    case CANCEL_SYNC:
                        this.proxy.getService().cancelOngoingSyncOp();
                        result = new OperationResult();
                        break;

                    case GET_SYNC_ACCOUNT:
                        // A null list leaves result null, so onPostExecute makes no callback and
                        // keeps the proxy and handler.
                        final List<NabAccount> userAccountList = this.proxy.getService().getSyncAccounts();
                        if (userAccountList != null) {
                            final Map<String, Object> nabResult = new HashMap<String, Object>();
                            nabResult.put("nab_accounts", userAccountList);
                            result = new OperationResult();
                            result.setResponseBundle(nabResult);
                        }
                        break;

                    case SET_SYNC_ACCOUNT:
                        // The list was stored under this key by NabSyncManager.setSyncAccounts;
                        // the cast is unchecked.
                        final Object nabAccounts = parameters.get("nab_accounts");
                        this.proxy.getService().setSyncAccounts((List<NabAccount>) nabAccounts, this);
                        result = new OperationResult();

                        break;

                    case GET_SYNC_INFORMATIONS:
                        // The service is queried only when no sync is running and the contacts
                        // observer has seen a change since its last reset; otherwise the cached
                        // informations are returned at once. The flag is reset before the request,
                        // so a contacts change that arrives while the request runs marks the data
                        // stale again.
                        if (!syncManager.syncing && syncManager.contactCountObserver.hasChanged()) {
                            syncManager.contactCountObserver.resetChanged();
                            this.proxy.getService().retrieveSyncInformations(this,
                                    (Boolean) parameters.get("nab_sync_informations_full"));
                            // For a light request the cached informations are returned immediately
                            // while the refresh runs. For a full request result stays null, so the
                            // answer arrives only through onEnd, which stores the new informations
                            // on the manager.
                            if (!(Boolean) parameters.get("nab_sync_informations_full")) {
                                final Map<String, Object> nabResult = new HashMap<String, Object>();
                                nabResult.put("nab_sync_informations", syncManager.syncInformations);
                                result = new OperationResult();
                                result.setResponseBundle(nabResult);
                            }
                        } else {
                            final Map<String, Object> nabResult = new HashMap<String, Object>();
                            nabResult.put("nab_sync_informations", syncManager.syncInformations);
                            result = new OperationResult();
                            result.setResponseBundle(nabResult);
                        }
                        break;

                    case SET_AUTO_SYNC:
                        this.proxy.getService().setAutoSync((Boolean) parameters.get("nab_auto_sync"), this);
                        result = new OperationResult();
                        break;

                    case GET_AUTO_SYNC:
                        final boolean autoSync = this.proxy.getService().isAutoSyncEnabled();
                        result = new OperationResult();
                        final Map<String, Object> autoSyncBundle = new HashMap<String, Object>();
                        autoSyncBundle.put("nab_auto_sync", autoSync);
                        result.setResponseBundle(autoSyncBundle);
                        break;

                    case SET_NETWORK:
                        this.proxy.getService().setNetWork((Boolean) parameters.get("nab_only_wifi"));
                        result = new OperationResult();
                        break;

                    case SET_ALLOW_ROAMING:
                        this.proxy.getService().setAllowRoaming((Boolean) parameters.get("nab_allow_roaming"));
                        result = new OperationResult();
                        break;

                    case BATTERY_LOW:
                        // Both flags are reread from the service so the decisions below use its
                        // current state, not cached values.
                        syncManager.autoSync = this.proxy.getService().isAutoSyncEnabled();

                        syncManager.syncing = this.proxy.getService().isSyncing();
                        if (syncManager.syncing) {
                            // cancelOrDeferSync runs while syncSuspendedBattery is still false, so
                            // it issues a real CANCEL_SYNC. Setting the flag afterwards makes
                            // onEnd report a cancelled sync as low battery and lets BATTERY_OK
                            // resume it.
                            syncManager.cancelOrDeferSync();
                            syncManager.syncSuspendedBattery = true;
                        }
                        // Records whether auto sync was on when the battery went low, so
                        // BATTERY_OK re-enables only what this branch disabled. Example: auto sync
                        // on gives true and auto sync is turned off; auto sync already off gives
                        // false and nothing changes.
                        syncManager.resumeAfterBattery = false;
                        if (syncManager.autoSync) {
                            syncManager.resumeAfterBattery = true;
                            syncManager.setAutoSync(false, null);
                        }
                        result = new OperationResult();
                        break;

                    case BATTERY_OK:
                        syncManager.autoSync = this.proxy.getService().isAutoSyncEnabled();
                        syncManager.syncing = this.proxy.getService().isSyncing();
                        // A sync is restarted only if the battery suspended it and the service is
                        // not already syncing. forceNewSync is cleared first, so startSync, which
                        // still sees syncSuspendedBattery set, asks the service to resume the last
                        // sync rather than start a new one.
                        if (syncManager.syncSuspendedBattery && !syncManager.syncing) {
                            syncManager.forceNewSync = false;
                            syncManager.setSyncing(true);
                            syncManager.startSync(null, null);
                            syncManager.notifyListeners();
                        }
                        // startSync already clears this flag; this also clears it when no restart
                        // was needed, for example when the service was already syncing.
                        syncManager.syncSuspendedBattery = false;

                        // Auto sync is turned back on only if BATTERY_LOW turned it off and it is
                        // still off now, so if it was re-enabled in the meantime no second call is
                        // made.
                        if (syncManager.resumeAfterBattery && !syncManager.autoSync) {
                            syncManager.resumeAfterBattery = false;
                            syncManager.setAutoSync(true, null);
                        }
                        result = new OperationResult();
                        break;

                    default:
                        break;
                }

            } catch (NabException e) {
                // Any NabException from a service call yields a failed result; in SYNCHRONIZE it
                // also skips setSyncing(true).
                if (result == null) {
                    result = new OperationResult();
                }
                result.setResultCode(OperationResult.RESULT_FAILED);
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(final OperationResult result) {
        // Runs on the UI thread with runOperation's result. GET_CONTACT_COUNT is answered with the
        // request parameters rather than a response bundle.
        if (this.resultHandler != null) {
            try {
                switch (action) {
                    case GET_CONTACT_COUNT:
                        this.resultHandler.onNabCallSuccess(action, parameters);
                        break;
                    default:
                        // A null result, meaning the outcome is still pending for onEnd or the
                        // action has no branch, produces no callback here.
                        if (result != null) {
                            if (result.getResultCode() == OperationResult.RESULT_SUCCEEDED) {
                                this.resultHandler.onNabCallSuccess(action, result.getResponseBundle());
                                // Confirms the flag set in runOperation; a failed or low-battery
                                // start clears it instead, so the manager does not report a sync
                                // that never began.
                                if (action == NabActions.SYNCHRONIZE) {
                                    syncManager.setSyncing(true);
                                }
                            } else {
                                this.resultHandler.onNabCallFail(new NabException(result.getResultCode()));
                                if (action == NabActions.SYNCHRONIZE) {
                                    syncManager.setSyncing(false);
                                }
                            }
                        }
                        break;
                }

            } catch (Exception e) {
            }
        }
        // Only a non-null result ends the exchange here; with null, the handler and proxy stay
        // held for onEnd to deliver and release.
        if (result != null) {
            this.resultHandler = null;// NOPMD

            this.releaseProxy();
        }
    }

    @Override
    public void onEnd(final OperationResult result) {
        // Nothing is delivered once onPostExecute has cleared the handler, but the proxy is still
        // released below.
        if (this.resultHandler != null) {

            try {
                switch (action) {

                    case SYNCHRONIZE:
                        // The sync has ended either way, so the syncing flag drops before the
                        // outcome is examined.
                        if (result != null) {
                            syncManager.setSyncing(false);
                            if (result.getResultCode() == OperationResult.RESULT_SUCCEEDED) {
                                // A success that carries a bundle refreshes the cached
                                // informations and resets the contacts-changed flag, since both
                                // now reflect the finished sync.
                                if (result.getResponseBundle() != null) {
                                    syncManager.contactCountObserver.resetChanged();
                                    syncManager.syncInformations = (NabSyncInformations) result.getResponseBundle()
                                            .get("nab_sync_informations");
                                }
                                // Success resets both counters, so a later failure gets its full
                                // set of retries.
                                syncManager.loginRetryCount = 0;
                                syncManager.syncRetryCount = 0;
                                syncManager.nabManager.getSyncObserver().onSyncSucceeded();
                                this.resultHandler.onNabCallSuccess(action, result.getResponseBundle());
                            } else {
                                // Code 7 is handed to NabManager$RenewTokenAndRetrySync and code 9 to NabManager$RefreshServerUrlAndRetrySync with
                                // the same parameters and handler, up to 3 times each. The
                                // counters live on syncManager, so the fourth failure in a row
                                // reaches onNabCallFail; break skips the failure callback while a
                                // retry is pending.
                                if (result.getResultCode() == OperationResult.RESULT_TOKEN_EXPIRED) {
                                    syncManager.loginRetryCount++;
                                    if (syncManager.loginRetryCount <= 3) {
                                        new NabManager$RenewTokenAndRetrySync(syncManager.nabManager, parameters, resultHandler)
                                                .execute();
                                        break;
                                    }
                                } else {
                                    if (result.getResultCode() == OperationResult.RESULT_INVALID_URL) {
                                        syncManager.syncRetryCount++;
                                        if (syncManager.syncRetryCount <= 3) {
                                            new NabManager$RefreshServerUrlAndRetrySync(syncManager.nabManager, parameters, resultHandler)
                                                    .execute();
                                            break;
                                        }
                                    } else {
                                        if (result.getResultCode() == OperationResult.RESULT_CANCELLED) {
                                            // Example: BATTERY_LOW cancels a running sync and sets
                                            // syncSuspendedBattery, so the resulting cancellation
                                            // reaches the handler as a low-battery failure instead
                                            // of a plain cancel.
                                            if (syncManager.syncSuspendedBattery) {
                                                result.setResultCode(OperationResult.RESULT_LOW_BATTERY);
                                            }
                                        }
                                    }
                                }
                                // The counters are reset before reporting, so after a final
                                // failure the next sync attempt again gets its retries.
                                syncManager.loginRetryCount = 0;
                                syncManager.syncRetryCount = 0;
                                this.resultHandler.onNabCallFail(new NabException(result.getResultCode()));
                            }
                        }

                        break;
                    default:
                        if (result != null) {
                            if (result.getResultCode() == OperationResult.RESULT_SUCCEEDED) {
                                // Completes a full GET_SYNC_INFORMATIONS request: the fetched
                                // informations replace the manager's cache.
                                if (action == NabActions.GET_SYNC_INFORMATIONS) {
                                    if (result.getResponseBundle() != null) {
                                        syncManager.contactCountObserver.resetChanged();
                                        syncManager.syncInformations = (NabSyncInformations) result.getResponseBundle()
                                                .get("nab_sync_informations");
                                    }
                                }
                                this.resultHandler.onNabCallSuccess(action, result.getResponseBundle());
                            } else {
                                this.resultHandler.onNabCallFail(new NabException(result.getResultCode()));
                            }
                        }
                        break;
                }

            } catch (Exception e) {
                // Exceptions thrown by the handler are logged and swallowed, so the proxy release
                // and handler reset below still run.
                syncManager.log.e(NabSyncManager.TAG, "final sync callback failed: ", e);
            }
        }

        // Runs whether or not a handler was set, so the proxy is always returned after the final
        // callback.
        this.releaseProxy();
        this.resultHandler = null;// NOPMD
    }

    @Override
    protected OperationResult doInBackground(String[] params) {
        return runOperation(params);
    }
}
