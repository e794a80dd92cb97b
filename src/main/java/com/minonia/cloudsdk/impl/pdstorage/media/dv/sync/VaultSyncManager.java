/*
 * VaultSyncManager decides when to ask the Android sync framework to sync the vault for the
 * current account, and follows each sync through broadcasts. Local data changes arrive as
 * timestamp preferences. onSharedPreferenceChanged passes them to requestSync, which picks a
 * request type and a delay and posts the single SyncRunnable on a background handler. SyncRunnable
 * drops requests that come too soon after the last one; otherwise it calls sync(), which builds
 * the extras and hands them to AccountUtils. The started, succeeded and failed broadcasts update
 * the shared state that requestSync reads, and succeeded and failed are passed on to weakly held
 * listeners.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.minonia.cloudsdk.impl.Constants;
import com.minonia.cloudsdk.utils.AccountUtils;
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is both the broadcast receiver and the preference listener; the constructor
 * registers it as both.
 */
public class VaultSyncManager extends BroadcastReceiver implements SharedPreferences.OnSharedPreferenceChangeListener, Constants {

    private static final String LOG_TAG = "VaultSyncManager";
    private static final boolean LOCAL_DEBUG = false;

    public static final String VAULT_SYNC_SUFFIX = ".cloudsdk.vault.sync";

    /**
     * 30 s. It is the delay for NORMAL requests when the last success or request is recent;
     * SyncRunnable repeats the same 30000 ms window as a literal.
     */
    private static final long TOLERANT_NOISE_INTERVAL = 30 * 1000;
    private static final long MIN_IDLE_INTERVAL = 2500;
    /**
     * 5 s (30000 / 6). It is the default interval while a sync is in progress, against 2.5 s when
     * idle.
     */
    private static final long IN_PROGRESS_MIN_INTERVAL = TOLERANT_NOISE_INTERVAL / 6;
    private static final long ACCUMULATION_RESET_TIME_INTERVAL = 3600 * 1000;
    /**
     * 90 s (3600000 / 40). It is the floor for the first three zero-update back-off steps.
     */
    private static final long MIN_ACCUMULATION_DELAY = ACCUMULATION_RESET_TIME_INTERVAL / 40;

    /**
     * Each key holds a long change timestamp. The largest value across the keys is taken as the
     * latest local change.
     */
    private static final String[] MONITORING_DATA_CHANGE_TYPES = new String[]{
            "data_change_type_all_timestamp",
            "data_change_type_delete_timestamp",
            "data_change_type_favorite_timestamp",
            "data_change_type_upload_timestamp"
    };

    final Log mLog;
    private final Handler mHandler;
    private final SyncRunnable mSyncRunnable;
    private final Context mContext;
    private final PreferencesEndPoint mPep;
    private final PreferenceManager mPreferenceManager;
    /**
     * While null, sync() and cancelSync() do nothing and return false.
     */
    private volatile Account mAccount;
    /**
     * The sync authority is the package name plus VAULT_SYNC_SUFFIX, and it is used for every
     * ContentResolver sync call.
     */
    private final String AUTHORITIES;
    private volatile boolean mIsSyncInProgress = false;
    /**
     * This is the finish time taken from the last success broadcast; isLocalDataInSync compares
     * local changes against it.
     */
    private volatile long mLastSuccessSyncTimestamp = 0;
    private long mLastSuccessRequestedTimestamp = 0;
    private volatile long mLatestLocalChangeTimestamp = 0;
    /**
     * Only sync() sets this. requestSync and SyncRunnable measure their windows from it, so a
     * dropped request does not move it.
     */
    long mLatestIssuedRequestedTimestamp = 0;
    /**
     * This is the update count of the last successful sync. A value of 0, including before any
     * sync, sends requestSync into the back-off branch.
     */
    long mLastSuccessSyncedItemsCount = 0;
    /**
     * Counts successful syncs in a row that brought no updates. It returns to 0 on a sync with
     * updates, on a failure, after the hourly reset and in resetSyncState.
     */
    private volatile int mAccumulatedSucceedSyncs = 0;
    /**
     * This is the wall time when the current run of zero-update successes began, and 0 when no run
     * is open.
     */
    private volatile long mStartOfAccumulatingTimestamp = 0;
    /**
     * SyncRunnable sets this whenever it runs a DATA_CHANGED or PULL_TO_REFRESH request;
     * pull-to-refresh spacing is measured from it.
     */
    long mLastActiveRequestTimestamp = 0;
    private int mTotalTriggeredRequestedSync = 0;

    /**
     * Set by the first success or failure broadcast; resetSyncState clears it.
     */
    private volatile boolean mInitialSyncCompleted = false;
    /**
     * syncNow sets this, and any change to a monitored preference clears it.
     */
    private volatile boolean mIsLocalDataDirty = false;
    private volatile boolean mIsLastSyncSuccess = true;
    /**
     * Loaded from PreferenceManager. It makes the first success ever force toRefresh for
     * listeners.
     */
    private volatile boolean mAppInitialSyncSucceed = false;

    /**
     * Weak references do not keep listeners alive, so callers must hold their own reference. All
     * access synchronizes on the list.
     */
    private final List<WeakReference<OnVaultSyncListener>> mOnVaultSyncListeners = new ArrayList<>();
    private boolean mReceiverRegistered = false;

    public VaultSyncManager(Log log, Context context, PreferencesEndPoint pep, PreferenceManager preferenceManager) {
        this.mLog = log;
        mContext = context;
        AUTHORITIES = mContext.getPackageName() + VAULT_SYNC_SUFFIX;
        registerReceiver();
        mPep = pep;
        mPreferenceManager = preferenceManager;
        // The persisted flag is read here, so a sync completed in an earlier process does not
        // count as initial again.
        mAppInitialSyncSucceed = mPreferenceManager.readInitialSyncStatus();
        // Posted runs of SyncRunnable execute on a thread of their own: sync() waits there for the
        // SyncAdapter, which would freeze the main thread.
        HandlerThread syncThread = new HandlerThread(LOG_TAG);
        syncThread.start();
        mHandler = new Handler(syncThread.getLooper());
        mPep.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Seeds the latest local change time from stored preferences so the first requestSync can
        // see changes made before this instance existed.
        getLatestLocalChangeTimestamp();
        mSyncRunnable = new SyncRunnable(this);
    }

    public void setAccount(final Account account) {

        if (LOCAL_DEBUG) mLog.d(LOG_TAG, String.format("setAccount:%s", account));

        mAccount = account;
    }

    /**
     * The flag makes this idempotent. The constructor, addOnVaultSyncedListener and onDestroy can
     * call it in any order.
     */
    private void registerReceiver() {
        if (!mReceiverRegistered) {
            IntentFilter syncFilter = new IntentFilter("com.minonia.cloudsdk.intent.action.VAULT_SYNC_STARTED");
            syncFilter.addAction("com.minonia.cloudsdk.intent.action.VAULT_SYNC_FAILED");
            syncFilter.addAction("com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED");
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(this, syncFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, syncFilter);
            }
            mReceiverRegistered = true;
        }
    }



    private void unregisterReceiver() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(this);
            mReceiverRegistered = false;
        }
    }

    /**
     * Listeners are matched by identity, so adding the same object twice keeps one entry. Adding a
     * listener also registers the receiver again after onDestroy.
     */
    public void addOnVaultSyncedListener(OnVaultSyncListener onVaultSyncListener) {

        registerReceiver();
        synchronized (mOnVaultSyncListeners) {
            for (WeakReference<OnVaultSyncListener> reference : mOnVaultSyncListeners) {
                if (onVaultSyncListener == reference.get()) {
                    return;
                }
            }

            mOnVaultSyncListeners.add(new WeakReference<>(onVaultSyncListener));
        }
    }

    /**
     * Removes only the first entry whose referent is this exact object, then stops.
     */
    public void removeOnVaultSyncedListener(final OnVaultSyncListener onVaultSyncListener) {

        synchronized (mOnVaultSyncListeners) {
            for (int i = 0; i < mOnVaultSyncListeners.size(); i++) {
                if (onVaultSyncListener == mOnVaultSyncListeners.get(i).get()) {
                    OnVaultSyncListener listener = mOnVaultSyncListeners.remove(i).get();

                    if (LOCAL_DEBUG)
                        mLog.d(LOG_TAG, String.format("removeOnVaultSyncedListener #%s %s successfully!", onVaultSyncListener, (listener == null ? "was already removed" : "removed")));

                    break;
                }
            }
        }
    }

    /**
     * Only the broadcast receiver is unregistered. A later addOnVaultSyncedListener registers it
     * again.
     */
    public void onDestroy() {
        unregisterReceiver();
    }

    /**
     * Each action only updates volatile state and notifies listeners. Because the receiver is
     * registered without a Handler, this runs on the main thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_STARTED".equals(intent.getAction())) {

            mIsSyncInProgress = true;
        } else if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED".equals(intent.getAction())) {

            boolean initialSync = false;

            // On the first success ever, the flag is saved and initialSync makes every listener
            // get toRefresh = true.
            if (!mAppInitialSyncSucceed) {
                mPreferenceManager.saveInitialSyncStatus(true);
                mAppInitialSyncSucceed = true;
                initialSync = true;
            }

            mInitialSyncCompleted = true;
            mIsLastSyncSuccess = true;
            mIsSyncInProgress = false;
            // The count rises before the update check below. A sync with updates therefore leaves
            // both the count and the start time at 0, while a zero-update sync extends the run and
            // stamps its start on the first one.
            mAccumulatedSucceedSyncs++;
            if (mAccumulatedSucceedSyncs == 1) {
                mStartOfAccumulatingTimestamp = System.currentTimeMillis();
            }

            mLastSuccessSyncTimestamp = intent.getLongExtra("vault_sync_finished_timestamp", 0);
            mLastSuccessRequestedTimestamp = intent.getLongExtra("vault_sync_requested_timestamp", 0);
            mLastSuccessSyncedItemsCount = intent.getLongExtra("vault_sync_total_updated_count", 0);
            // Any update ends the run of empty syncs, so the next requestSync stops backing off.
            if (mLastSuccessSyncedItemsCount > 0) {
                
                mAccumulatedSucceedSyncs = 0;
                mStartOfAccumulatingTimestamp = 0;
            }

            if (LOCAL_DEBUG)
                mLog.d(LOG_TAG, String.format("Vault sync succeeded in %s ms and got %s update(s)! starting accumulating timestamp %s, accumulatings %s, observers %s", mLastSuccessSyncTimestamp - mLastSuccessRequestedTimestamp, mLastSuccessSyncedItemsCount, mStartOfAccumulatingTimestamp, mAccumulatedSucceedSyncs, mOnVaultSyncListeners.size()));

            synchronized (mOnVaultSyncListeners) {

                // The loop walks a copy. The lock is reentrant, so a listener may add or remove
                // itself from its callback without breaking the iteration.
                for (WeakReference<OnVaultSyncListener> onVaultSyncListener : new ArrayList<>(mOnVaultSyncListeners)) {
                    OnVaultSyncListener listener = onVaultSyncListener.get();
                    if (listener != null) {
                        if (LOCAL_DEBUG)
                            mLog.d(LOG_TAG, String.format("onSyncSucceeded() delivered for vault #%s", listener));
                        
                        // toRefresh comes from the broadcast's own flag, which sync() sets false
                        // for DATA_CHANGED and INITIAL, unless this is the first success ever.
                        listener.onSyncSucceed(mLastSuccessSyncedItemsCount, initialSync ? true : intent.getBooleanExtra("vault_sync_to_refresh_ui", false));
                    }
                }
            }

        } else if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_FAILED".equals(intent.getAction())) {

            // A failure also marks the initial sync as completed and ends any back-off run. Until
            // the next success, isLocalDataInSync returns false.
            mInitialSyncCompleted = true;
            mIsLastSyncSuccess = false;
            mIsSyncInProgress = false;
            mAccumulatedSucceedSyncs = 0;
            mStartOfAccumulatingTimestamp = 0;

            // The elapsed time is only used for the debug log.
            long elapsed = intent.getLongExtra("vault_sync_finished_timestamp", 0)
                    - intent.getLongExtra("vault_sync_requested_timestamp", 0);
            
            if (LOCAL_DEBUG)
                mLog.d(LOG_TAG, String.format("Vault sync failed in %s ms!", elapsed));

            synchronized (mOnVaultSyncListeners) {

                for (WeakReference<OnVaultSyncListener> onVaultSyncListener : new ArrayList<>(mOnVaultSyncListeners)) {
                    OnVaultSyncListener listener = onVaultSyncListener.get();
                    if (listener != null) {
                        listener.onSyncFailed();
                    }
                }
            }

        } else {

            if (LOCAL_DEBUG)
                mLog.d(LOG_TAG, String.format("onReceive() ignored for %s", intent.getAction()));

        }
    }

    /**
     * Picks one of three paths, in order: DATA_CHANGED at once for unsynced local changes, then
     * PULL_TO_REFRESH, then delayed back-off or NORMAL scheduling. Each call replaces any request
     * still pending.
     */
    public void requestSync(final String idRepo, RequestSyncType requestSyncType) {
        long now = System.currentTimeMillis();

        if (LOCAL_DEBUG)
            mLog.d(LOG_TAG, String.format("requestSync(%s) at %s", idRepo, now));

        final long interval = getDefaultInterval();
        final boolean justFirstSync = !mInitialSyncCompleted;
        // There is only one runnable, so removing it first means the latest call sets the type,
        // the repo and the delay.
        mHandler.removeCallbacks(mSyncRunnable);
        mSyncRunnable.mRequestIdRepo = idRepo;

        boolean shouldAddRequest = !isLocalDataInSync();

        boolean requestDelivered = false;
        if (shouldAddRequest) {
            // Posts only if no sync was issued since the newest local change. If one already went
            // out, the request falls through to the other paths.
            if (mLatestIssuedRequestedTimestamp < mLatestLocalChangeTimestamp) {
                mSyncRunnable.mRequestSyncType = RequestSyncType.DATA_CHANGED;
                mHandler.postDelayed(mSyncRunnable, 0);
                requestDelivered = true;
            } else {

                if (LOCAL_DEBUG)
                    mLog.d(LOG_TAG, String.format("requestTimestamp %s changeTimestamp %s", mLatestIssuedRequestedTimestamp, mLatestLocalChangeTimestamp));

            }
        }

        if (!requestDelivered && requestSyncType != null && requestSyncType == RequestSyncType.PULL_TO_REFRESH) {
            mSyncRunnable.mRequestSyncType = requestSyncType;
            mSyncRunnable.mRequestIdRepo = idRepo;
            // With the idle interval of 2500 ms, a pull 6 s after the last active run posts at
            // once, while a pull 3 s after it waits 2.5 s.
            if (now - mLastActiveRequestTimestamp > 2 * interval) {
                mHandler.postDelayed(mSyncRunnable, 0);
            } else {
                mHandler.postDelayed(mSyncRunnable, interval);
                if (LOCAL_DEBUG)
                    mLog.d(LOG_TAG, String.format("#interval %s for SyncRequestType.PULL_TO_REFRESH", interval));
            }
            requestDelivered = true;
        }

        if (!requestDelivered) {
            // The zero-update branch also runs before any sync has succeeded, because the count
            // starts at 0.
            if (mLastSuccessSyncedItemsCount == 0) {

                // Back off further the more syncs in a row brought no updates
                long interval_ = interval;
                boolean resetAccumulation = false;

                // After an hour of empty syncs the run is cleared, and an ACCUMULATION_RESET
                // request is posted with no delay.
                if (mStartOfAccumulatingTimestamp != 0 && now - mStartOfAccumulatingTimestamp >= ACCUMULATION_RESET_TIME_INTERVAL) {
                    mStartOfAccumulatingTimestamp = 0;
                    mAccumulatedSucceedSyncs = 0;
                    interval_ = 0;
                    resetAccumulation = true;
                    mSyncRunnable.mRequestSyncType = RequestSyncType.ACCUMULATION_RESET;
                }

                // With no run open, ACCUMULATION_INIT uses the plain default interval. The cap
                // below leaves it unchanged because the start time is 0.
                if (mAccumulatedSucceedSyncs == 0) {

                    if (!resetAccumulation) {
                        mSyncRunnable.mRequestSyncType = RequestSyncType.ACCUMULATION_INIT;
                    }

                } else if (mAccumulatedSucceedSyncs <= 3) {
                    // Idle examples: count 1 gives max(90000, 2500) = 90 s, and count 3 gives
                    // max(90000, 67500) = 90 s.
                    mSyncRunnable.mRequestSyncType = RequestSyncType.ACCUMULATION_PROJECTION;
                    interval_ = Math.max(MIN_ACCUMULATION_DELAY, interval_ * mAccumulatedSucceedSyncs * mAccumulatedSucceedSyncs * mAccumulatedSucceedSyncs);
                } else {
                    mSyncRunnable.mRequestSyncType = RequestSyncType.ACCUMULATION_PROJECTION;
                    // Idle examples: count 4 gives 2500 × 256 = 640 s, and count 7 gives 6002500,
                    // which is capped at 3600 s.
                    interval_ = Math.min(interval_ * mAccumulatedSucceedSyncs * mAccumulatedSucceedSyncs * mAccumulatedSucceedSyncs * mAccumulatedSucceedSyncs, ACCUMULATION_RESET_TIME_INTERVAL);
                }

                // Keeps the post from landing past the hour mark. At count 4, 55 minutes into the
                // run, the result is min(640000, 300000) = 300 s. When no run is open, now minus 0
                // is huge and nothing is capped.
                interval_ = Math.min(interval_, Math.abs(ACCUMULATION_RESET_TIME_INTERVAL - (now - mStartOfAccumulatingTimestamp)));

                if (LOCAL_DEBUG)
                    mLog.d(LOG_TAG, String.format("#accumulatedSucceedSyncs %s #requestSyncType %s #interval %s #originalInterval %s", mAccumulatedSucceedSyncs, mSyncRunnable.mRequestSyncType, interval_, interval));

                mHandler.postDelayed(mSyncRunnable, interval_);
            } else {
                mSyncRunnable.mRequestSyncType = RequestSyncType.NORMAL;
                // When the last sync brought updates, the request goes at once only if the last
                // success is over 60 s old and the last request is at least 30 s old. For example,
                // a success 90 s ago and a request 40 s ago post at once; otherwise the request
                // waits 30 s.
                if (now - mLastSuccessSyncTimestamp > 60 * 1000 && now - mLatestIssuedRequestedTimestamp >= TOLERANT_NOISE_INTERVAL) {

                    if (LOCAL_DEBUG)
                        mLog.d(LOG_TAG, String.format("interval 0 for #lastTotalSynced %s", mLastSuccessSyncedItemsCount));

                    mHandler.postDelayed(mSyncRunnable, 0);
                } else {

                    if (LOCAL_DEBUG)
                        mLog.d(LOG_TAG, String.format("interval %s for #lastTotalSynced %s", TOLERANT_NOISE_INTERVAL, mLastSuccessSyncedItemsCount));

                    mHandler.postDelayed(mSyncRunnable, TOLERANT_NOISE_INTERVAL);
                }
            }
        }

        if (LOCAL_DEBUG) mLog.d(LOG_TAG, String.format("requestSync(%s) at %s done", idRepo, now));
    }

    public boolean isLocalDataInSync() {
        // Before the first success or failure broadcast, local change timestamps are
        // ignored, so changes then do not post DATA_CHANGED. A failed last sync or a forced dirty
        // flag always counts as out of sync.
        boolean inSync = !mIsLocalDataDirty && mIsLastSyncSuccess && (!mInitialSyncCompleted || mLatestLocalChangeTimestamp < mLastSuccessSyncTimestamp);

        if (LOCAL_DEBUG)
            mLog.d(LOG_TAG, String.format("isLocalDataInSync(): #isLocalDataDirty %s #isLastSyncSuccess: %s inSync %s", mIsLocalDataDirty, mIsLastSyncSuccess, inSync));

        return inSync;
    }

    /**
     * The flag makes isLocalDataInSync return false until a monitored preference changes.
     */
    public void forcesetLocalDataDirty() {
        mIsLocalDataDirty = true;
    }

    public boolean isInitialSyncCompleted() {
        return mInitialSyncCompleted;
    }

    /**
     * Returns 5000 ms while a sync is in progress, else 2500 ms.
     */
    private long getDefaultInterval() {
        return mIsSyncInProgress ? IN_PROGRESS_MIN_INTERVAL : MIN_IDLE_INTERVAL;
    }

    /**
     * SyncRunnable treats these two types as user or data driven and spaces them more tightly.
     */
    final boolean isActiveSyncRequestType(RequestSyncType requestSyncType) {
        return requestSyncType == RequestSyncType.DATA_CHANGED || requestSyncType == RequestSyncType.PULL_TO_REFRESH;
    }

    /**
     * Sets the dirty flag first, so that requestSync calls that come before the next monitored
     * change still see local data as out of sync.
     */
    public boolean syncNow(final String idRepo, RequestSyncType requestSyncType) {

        forcesetLocalDataDirty();
        return sync(idRepo, requestSyncType);
    }

    /**
     * Issues a request immediately, bypassing SyncRunnable's windows. It returns true once the
     * request is handed to AccountUtils, and false only when no account is set.
     */
    public boolean sync(final String idRepo, RequestSyncType requestSyncType) {

        boolean result = false;
        if (mAccount != null) {

            // Drops any delayed post, because this request supersedes it.
            mHandler.removeCallbacks(mSyncRunnable);
            Bundle settings = new Bundle();
            settings.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settings.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            mTotalTriggeredRequestedSync++;
            long now = System.currentTimeMillis();

            if (LOCAL_DEBUG)
                mLog.d(LOG_TAG, String.format("sync() #latestRequested ago %s #requestedTimestamp %s #syncRequestCount %s", now - mLatestIssuedRequestedTimestamp, now, mTotalTriggeredRequestedSync));

            // This stamp is sent in the extras under the same key onReceive reads back, and it
            // restarts the windows used by requestSync and SyncRunnable.
            mLatestIssuedRequestedTimestamp = now;
            settings.putLong("vault_sync_requested_timestamp", mLatestIssuedRequestedTimestamp);
            settings.putBoolean("vault_sync_to_refresh_ui", !(requestSyncType == RequestSyncType.DATA_CHANGED || requestSyncType == RequestSyncType.INITIAL));
            // An INITIAL request cancels a sync already active for this account and authority
            // before issuing its own.
            if (requestSyncType == RequestSyncType.INITIAL && ContentResolver.isSyncActive(mAccount, AUTHORITIES)) {
                ContentResolver.cancelSync(mAccount, AUTHORITIES);
            }
            // The repo extra is left out when idRepo is null or empty.
            if (!TextUtils.isEmpty(idRepo)) {
                settings.putString("vault_sync_repo", idRepo);
            }

            if (LOCAL_DEBUG) mLog.d(LOG_TAG, String.format("sync() idRepo %s", idRepo));

            AccountUtils accountUtils = new AccountUtils(mContext, mLog);
            accountUtils.requestSync(settings);

            Thread.yield();
            result = true;
        }

        return result;
    }

    /**
     * Cancels both the pending post and any framework sync. Dropping the account makes later sync
     * and cancelSync calls return false until setAccount is called.
     */
    public boolean cancelSync(boolean removeAccount) {

        boolean result = false;
        if (mAccount != null) {

            mHandler.removeCallbacks(mSyncRunnable);
            ContentResolver.cancelSync(mAccount, AUTHORITIES);

            if (LOCAL_DEBUG)
                mLog.d(LOG_TAG, String.format("cancelSync(%s) canceled syncs for %s", removeAccount, mAccount));

            if (removeAccount) {
                mAccount = null;
            }

            result = true;
        }

        return result;
    }

    /**
     * Only in-memory state is reset, and the persisted initial-sync flag is not changed. With the
     * last sync counted as failed, local data reads as out of sync, and the next success counts as
     * initial again.
     */
    public void resetSyncState() {

        mAppInitialSyncSucceed = false;
        mInitialSyncCompleted = false;
        mIsLastSyncSuccess = false;
        mAccumulatedSucceedSyncs = 0;
        mTotalTriggeredRequestedSync = 0;
    }

    /**
     * A key that was never stored reads as 0. The field only ever grows here.
     */
    private void getLatestLocalChangeTimestamp() {

        for (String monitor : MONITORING_DATA_CHANGE_TYPES) {
            long timestamp = mPep.getLongPreference(monitor, 0);
            if (timestamp > mLatestLocalChangeTimestamp) {
                mLatestLocalChangeTimestamp = timestamp;
            }
        }
    }

    public boolean isSyncInProgress() {
        return mIsSyncInProgress;
    }

    /**
     * Only the monitored keys are handled, and only a timestamp newer than the known latest
     * triggers a request. Re-storing an old value therefore only clears the dirty flag.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        boolean dataChanged = false;
        for (String monitor : MONITORING_DATA_CHANGE_TYPES) {
            if (monitor.equals(key)) {
                dataChanged = true;
                break;
            }
        }

        if (dataChanged) {
            long timestamp = mPep.getLongPreference(key, 0);

            if (LOCAL_DEBUG)
                mLog.d(LOG_TAG, String.format("onSharePreferenceChanged(%s) #changed %s #lastChanged %s", key, timestamp, mLatestLocalChangeTimestamp));

            if (timestamp > mLatestLocalChangeTimestamp) {
                mLatestLocalChangeTimestamp = timestamp;
                // Runs before the dirty flag is cleared, so a flag set by syncNow still makes this
                // call see local data as out of sync.
                requestSync("1", null);
            }

            mIsLocalDataDirty = false;
        }
    }

    /**
     * Why a vault sync is requested. DATA_CHANGED and PULL_TO_REFRESH are the active kinds, issued
     * at once unless a request of the same kind just went out; INITIAL starts the first sync and
     * cancels one already running; the others come from the back-off scheduling of requestSync.
     */
    public enum RequestSyncType {
        UNKNOWN,
        DATA_CHANGED,
        PULL_TO_REFRESH,
        INITIAL,
        NORMAL,
        ACCUMULATION_RESET,
        ACCUMULATION_INIT,
        ACCUMULATION_PROJECTION
    }

    /**
     * Both callbacks come from onReceive, for the succeeded and failed broadcasts only.
     */
    public interface OnVaultSyncListener {

        /**
         * Called when the remote vault synced.
         *
         * @param totalSynced the total sync items
         * @param toRefresh   the flag to indicate whether UI should be refreshed
         */
        void onSyncSucceed(long totalSynced, boolean toRefresh);

        /**
         * Called on every failure broadcast. No details of the failure are passed.
         */
        void onSyncFailed();
    }

    /**
     * A single shared instance: requestSync writes the type and repo before posting, and run()
     * reads them on the handler thread.
     */
    static class SyncRunnable implements Runnable {

        final VaultSyncManager manager;
        volatile RequestSyncType mRequestSyncType;
        volatile String mRequestIdRepo;
        /**
         * The type that ran last, whether it was issued or dropped. It sets the suppression window
         * for the next run.
         */
        private RequestSyncType mPrevRequestSyncType;

        SyncRunnable(final VaultSyncManager manager) {
            this.manager = manager;
            mRequestSyncType = RequestSyncType.UNKNOWN;
            mRequestIdRepo = null;
            mPrevRequestSyncType = RequestSyncType.UNKNOWN;
        }
        
        @Override
        public void run() {
            // Every type that is not committed (dropped as a duplicate of a recent request) reaches
            // sync(), so the accumulation and NORMAL posts from requestSync issue their sync too.
            boolean isNowActive = manager.isActiveSyncRequestType(mRequestSyncType);
            boolean isPrevActive = manager.isActiveSyncRequestType(mPrevRequestSyncType);
            long now = System.currentTimeMillis();
            long sinceLatestRequested = now - manager.mLatestIssuedRequestedTimestamp;
            boolean committed = false;
            // Drop rules, measured from the last issued request: a passive type is dropped within
            // 60 s after an active run, or within 30 s otherwise. An active type is dropped within
            // 1250 ms after an active run, and is never dropped after a passive one.
            if (isNowActive) {
                manager.mLastActiveRequestTimestamp = System.currentTimeMillis();
            }
            if (!isNowActive) {
                if (isPrevActive) {
                    // For example, an ACCUMULATION_INIT run 45 s after a request that followed a
                    // DATA_CHANGED run is dropped, while the same run after a NORMAL run is
                    // issued.
                    if (sinceLatestRequested > 2 * 30000) {
                        committed = false;
                    } else {
                        committed = true;
                    }
                } else {
                    if (sinceLatestRequested > 30000) {
                        committed = false;
                    } else {
                        committed = true;
                    }
                }
            } else {
                if (isPrevActive) {
                    if (sinceLatestRequested > 2500 / 2) {
                        committed = false;
                    } else {
                        committed = true;
                    }
                } else {
                    committed = false;
                }
            }
            if (!committed) {
                if (VaultSyncManager.LOCAL_DEBUG)
                    manager.mLog.d(VaultSyncManager.LOG_TAG, String.format("actual request sync now type %s # %s #total %s", mRequestSyncType, mRequestIdRepo, manager.mLastSuccessSyncedItemsCount));
                manager.sync(mRequestIdRepo, mRequestSyncType);
            } else {
                
                if (VaultSyncManager.LOCAL_DEBUG)
                    manager.mLog.d(VaultSyncManager.LOG_TAG, String.format("not request sync now, #interval %s #current %s #previous %s", sinceLatestRequested, mRequestSyncType, mPrevRequestSyncType));
            }
            // Resetting the type to UNKNOWN means a later post that does not set it counts as
            // passive.
            mPrevRequestSyncType = mRequestSyncType;
            mRequestSyncType = RequestSyncType.UNKNOWN;
        }
    }
}
