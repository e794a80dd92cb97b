/*
 * Runs event synchronization through the vallevel sync launcher and lists the device's calendar
 * accounts for the SDK. Construction calls init, which sets up the base manager and registers this
 * object as an authentication listener; close undoes both. A synchronize call queues a task that
 * checks its input, connects, configures the EVENT database for the chosen profile, starts the
 * sync and blocks until its listener sees the end, then disconnects and drops the task.
 * getAccounts runs on a thread of its own and copies the vallevel accounts and their calendars
 * into PDCalendarAccountImpl and PDCalendarImpl objects for the callback.
 */
package com.minonia.cloudsdk.impl.pdsync.Event;

import android.content.Context;
import android.text.TextUtils;

import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.transfer.EPIMAccountFilter;
import com.vallevel.transfer.ICalendar;
import com.vallevel.transfer.ICalendarAccount;
import com.vallevel.transfer.IPIMAccountsCallback;
import com.vallevel.transfer.IPIMContainer;
import com.vallevel.transfer.impl.CalendarEventsImpl;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.pdsync.EPDAccountFilter;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager.IPDAccountsCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncInfoCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;
import com.minonia.cloudsdk.api.pdsync.event.PDEventSyncParameter;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventItem;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventKey;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.authentication.IAuthenticationListenerRegistration;
import com.minonia.cloudsdk.impl.pdsync.BPDSyncCoreServicesManager;
import com.minonia.cloudsdk.impl.pdsync.BPDSyncCoreServicesManager.SyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class to manage low level sync of the event.
 */
public class PDEventSyncManager<K extends IPDEventKey, T extends IPDEventItem<IPDEventKey>> extends BPDSyncCoreServicesManager implements IPDEventSyncManager {

    private static final String TAG = "PDEventSyncManager";

    /**
     * constructor
     *
     * @param context the context
     * @param a_nabUrl the nab base url
     */
    public PDEventSyncManager(final Context context, final String a_nabUrl) {
        // Calls the overriding init below, so the authentication listener is registered as soon as
        // the object is built.
        init(context, a_nabUrl);
    }

    @Override
    protected PDEventItem createItem(final String data) {
        // Every item this manager creates from a data string is a PDEventItem.
        return new PDEventItem(data);
    }
    
    @Override
    protected void init(Context a_context, final String a_nabUrl) {
        // Base setup runs first; only then is this manager added to the authentication manager's
        // listeners.
        super.init(a_context, a_nabUrl);
        ((IAuthenticationListenerRegistration) CloudSDK.getInstance().getAuthenticationManager())
                .addListener(this);
    }

    @Override
    public void close() {
        // Mirrors init: base cleanup first, then removal of the listener that init added.
        super.close();
        ((IAuthenticationListenerRegistration) CloudSDK.getInstance().getAuthenticationManager())
                .removeListener(this);
    }

    @Override
    protected String getOpsStoreName() {
        // Fixed name handed to the base class for this manager's operations store.
        return "OPS_STORE_PDEventSyncManager";
    }
    
    @Override
    public void synchronize(final EPDSyncProfile profile, final PDSyncParameter parameter, final IPDSyncManager$IPDSyncCallback<IPDEventKey, IPDEventItem<IPDEventKey>> callback) {
        // The public entry point always asks for the environment check; mySynchronize lets a
        // caller skip it.
        mySynchronize(true, profile, parameter, callback);
    }

    /**
     * Only builds the task and queues it with startNewTask; all of the work, including callback
     * reporting, happens later in run.
     */
    public void mySynchronize(final boolean checkEnvironment, final EPDSyncProfile profile, final PDSyncParameter parameter, final IPDSyncManager$IPDSyncCallback<IPDEventKey, IPDEventItem<IPDEventKey>> callback) {
        BPDManager$OperationTask task = new BPDManager$OperationTask() {
            @Override
            public void run() {
                try {
                    // When the check fails, the task is removed and run returns, but the outer
                    // finally still runs disconnect and removeTask.
                    if (!checkParameters(profile, checkEnvironment, callback)) {
                        removeTask(getOperationId());
                        return;
                    }
                    // Paired with disconnect in the outer finally, which runs on every exit path.
                    connect();
                    // The listener exists before the sync starts and is unregistered in the inner
                    // finally whatever the outcome.
                    final SyncListener syncListener = new SyncListener(SyncDatabase.EVENT, callback);
                    try {
                        SyncProfile syncProfile = null;
                        // The launcher's current EVENT configuration. BACKUP and RESTORE add one
                        // key to it and register it again; SYNC leaves it untouched.
                        final Map<SyncDatabaseConfigKey, Object> params = mCoreServicesAccess.getSynclauncher().getDataBaseConfiguration(SyncDatabase.EVENT);
                        switch (profile) {
                        case BACKUP:
                            // BACKUP needs an account taken from a PDEventSyncParameter.
                            // Integer.valueOf expects decimal text, so "3" becomes 3.
                            final String account = parameter == null ? null : ((PDEventSyncParameter) parameter).getAccount();
                            if (!TextUtils.isEmpty(account)) {
                                params.put(SyncDatabaseConfigKey.CALENDAR_ACCOUNT, Integer.valueOf(account));
                                mCoreServicesAccess.getSynclauncher().registerDatabase(SyncDatabase.EVENT, params);
                                syncProfile = SyncProfile.BACKUP;
                            } else {
                                // With a callback, the error is reported and run returns. Without
                                // one, the exception goes to the outer catch, which only reports
                                // to a callback, so the run just ends.
                                if (callback != null) {
                                    callback.onError(new PDSyncManagerException(ErrorCode.INVALID_PARAMETER));
                                    return;
                                } else {
                                    throw new PDSyncManagerException(ErrorCode.INVALID_PARAMETER);
                                }
                            }
                            break;
                        case RESTORE:
                            // A missing parameter throws even when there is a callback; the outer
                            // catch then passes the exception to that callback.
                            if (parameter == null) {
                                throw new PDSyncManagerException(ErrorCode.INVALID_PARAMETER);
                            }
                            // The target calendar is stored as a Long under CALENDAR_ID before the
                            // database is registered again.
                            params.put(SyncDatabaseConfigKey.CALENDAR_ID, Long.valueOf(((PDEventSyncParameter) parameter).getCalendar()));
                            mCoreServicesAccess.getSynclauncher().registerDatabase(SyncDatabase.EVENT, params);
                            syncProfile = SyncProfile.RESTORE;
                            break;
                        case SYNC:
                            // SYNC uses the configuration as it is and accepts a null parameter.
                            syncProfile = SyncProfile.SYNC;
                            break;
                        default:
                            // Covers any profile other than BACKUP, RESTORE or SYNC, with the same
                            // handling as a BACKUP without an account.
                            if (callback != null) {
                                callback.onError(new PDSyncManagerException(ErrorCode.INVALID_PARAMETER));
                                return;
                            } else {
                                throw new PDSyncManagerException(ErrorCode.INVALID_PARAMETER);
                            }
                        }
                        // Only SYNC reaches this point with a null parameter, and then every flag
                        // is false. Otherwise the alarm, manual-confirmation and force-new-sync
                        // flags come from the parameter, and the fifth flag is always false.
                        if (parameter == null) {
                            mCoreServicesAccess.startSync(SyncDatabase.EVENT, syncProfile, mApiConfigManager.getNabUrl(), false, false, false, false);
                        } else {
                            mCoreServicesAccess.startSync(SyncDatabase.EVENT, syncProfile, mApiConfigManager.getNabUrl(), parameter.isFromAlarm(),
                                    parameter.isManualConfirmed(), false, parameter.isForceNewSync());
                        }
                        // Blocks this task's thread until the listener sees the sync end.
                        syncListener.waitForEnd();
                    } catch (SyncException e) {
                        // Launcher failures are reported with their message only; with no callback
                        // they are dropped.
                        if (callback != null) {
                            callback.onError(new PDSyncManagerException(e.getMessage()));
                        }
                    } finally {
                        syncListener.unregister();
                    }
                } catch (PDSyncManagerException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                } finally {
                    disconnect();
                    // Also after the early returns above, so no ended run stays registered.
                    removeTask(getOperationId());
                }
            }
        };
        // Queues the task as a SYNC operation with the caller's callback; run executes when the
        // base class starts it.
        startNewTask(EPDOperationType.SYNC, null, callback,
                task);
    }

    @Override
    public void getInfo(IPDSyncManager$IPDSyncInfoCallback a_callback) {
        // Delegates to the base class, fixed to the EVENT database.
        getInfo(SyncDatabase.EVENT, a_callback);
    }
    
    @Override
    public void getAccounts(final EPDAccountFilter filter, final boolean calculateItemCount, final IPDAccountsCallback callback) {
        // Each call starts a new thread and returns at once; results reach the caller only through
        // the callback.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CalendarEventsImpl calendar = new CalendarEventsImpl( mContext);
                    // TYPE_ALL is the fallback for any filter value with no case below. A null
                    // filter makes the switch throw NullPointerException, which the catch at the
                    // end reports through onError.
                    EPIMAccountFilter epimAccountFilter = EPIMAccountFilter.TYPE_ALL;
                    switch (filter) {
                    case TYPE_ALL:
                        epimAccountFilter = EPIMAccountFilter.TYPE_ALL;
                        break;
                    case TYPE_LOCAL:
                        epimAccountFilter = EPIMAccountFilter.TYPE_LOCAL;
                        break;
                    case TYPE_SIM:
                        epimAccountFilter = EPIMAccountFilter.TYPE_SIM;
                        break;
                    default:
                        break;
                    }
                    // Results come back through this anonymous callback, which converts them
                    // before passing them on.
                    calendar.getAccounts(epimAccountFilter, calculateItemCount, new IPIMAccountsCallback() {
                        @Override
                        public void onError(Exception exception) {
                            if (callback != null) {
                                // The vallevel exception is rewrapped, keeping only its message.
                                callback.onError(new PDSyncManagerException(exception.getMessage()));
                            }
                        }
                        
                        @Override
                        public void onEnd(List<IPIMContainer> accounts) {
                            // Stays empty when accounts is null or empty, so onEnd still receives
                            // an empty list rather than null.
                            List<PDCalendarAccountImpl> calendarAccounts = new ArrayList<PDCalendarAccountImpl>();
                            if (accounts != null && accounts.size() > 0) {
                                for (IPIMContainer calAcc : accounts) {
                                    // Null entries are skipped, so the result can be shorter than
                                    // the input.
                                    if (calAcc != null) {
                                        // Copies id, name, type, visibility, title, icon,
                                        // color and item count into SDK types. The display
                                        // attributes of each account are read three times.
                                        PDCalendarAccountImpl newAccount = new PDCalendarAccountImpl(calAcc.getId(), calAcc.getName(), calAcc.getType(), calAcc.isVisible(), new PDCalendarDisplayAttributesImpl(calAcc.getDisplayAttributes().getTitle(), calAcc.getDisplayAttributes().getIcon(), calAcc.getDisplayAttributes().getIconResId()));
                                        // The item count is copied separately because the
                                        // constructor does not take it.
                                        newAccount.setItemCount(calAcc.getItemCount());
                                        // Each account is treated as an ICalendarAccount. Its
                                        // non-null calendars are copied one by one and attached
                                        // through addContainer, and an account with no calendar
                                        // list keeps an empty one.
                                        if(((ICalendarAccount)calAcc).getCalendars() != null) {
                                            for(ICalendar cal: ((ICalendarAccount)calAcc).getCalendars()) {
                                                if(cal != null) {
                                                    PDCalendarImpl newCal = new PDCalendarImpl(cal.getId(), cal.getName(), cal.getType(), cal.isVisible(), new PDCalendarDisplayAttributesImpl(cal.getDisplayAttributes().getTitle(), cal.getDisplayAttributes().getIcon(), cal.getDisplayAttributes().getIconResId()));
                                                    newCal.setItemCount(cal.getItemCount());
                                                    newAccount.addContainer(newCal);
                                                }
                                            }
                                        }
                                        // The account is added only after its calendars are
                                        // attached, so the callback sees complete accounts.
                                        calendarAccounts.add(newAccount);
                                    }
                                }
                            }

                            if (callback != null) {
                                callback.onEnd(calendarAccounts);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception raised while building the reader or calling getAccounts is
                    // reported with its message when there is a callback.
                    if (callback != null) {
                        callback.onError(new PDSyncManagerException(e.getMessage()));
                    }
                } catch (AssertionError e) {
                    // ignored
                }
            }
        });
        // The thread is started without being kept, so it cannot be joined or interrupted from
        // here.
        t.start();
    }

    @Override
    public void setPreference(IPDSyncPreferences a_preferences) {
    }

    @Override
    public IPDSyncPreferences getPreference() {
        return null;
    }
}
