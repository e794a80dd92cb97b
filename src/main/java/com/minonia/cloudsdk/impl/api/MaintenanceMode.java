/*
 * Counts 5xx server replies and, once enough arrive, switches into a maintenance state that is
 * kept in preferences, then retries in the background until a connection works again. setHttpCode
 * is the entry point. Each 5xx reply raises a counter, and at five the flag turns on and a
 * scheduling thread starts. Any other code that follows counted errors stops that thread and
 * clears the state. The thread sleeps for mDelayScheduling, then tryToConnect refreshes the access
 * token and, when sync is enabled, runs a file sync whose end clears the state. The flag and
 * counter are read from preferences in the constructor and written back after each change.
 */
package com.minonia.cloudsdk.impl.api;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.SyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.media.IPDMediaSyncManager;
import com.minonia.cloudsdk.impl.authentication.atp.ATPAuthenticationManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.pdsync.media.PDMediaSyncManager;
import com.minonia.cloudsdk.utils.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MaintenanceMode {
    private final static String TAG = "MaintenanceMode - "; //$NON-NLS-1$
    /**
     * Default wait between retries: 2 * 60 * 1000 = 120000 ms, which is two minutes. setDebugDelay
     * can override it.
     */
    private final static int DELAY_SCHEDULING = 2 * 60 * 1000;
    protected final static boolean LOCAL_DEBUG = true;

    // error http code
    private final static int ERRORCODE_RANGE_LOW = 500;
    private final static int ERRORCODE_RANGE_HIGH = 599;
    /**
     * Number of 5xx replies since the last reset that turns maintenance on, so the fifth such
     * reply does it.
     */
    private final static int LIMIT_ERRORCODE_MAINTENANCE_MODE = 5;

    // file
    private final static String FILENAME_MAINTENANCE = "filemaintenancemode"; //$NON-NLS-1$

    // pref
    private final static String PREF_MAINTENANCE_MODE = "PREF_MAINTENANCE_MODE";
    private final static String PREF_HTTP_ERROR_COUNTER = "PREF_HTTP_ERROR_COUNTER";

    private final Context mContext;
    final Log mLog;
    /**
     * Volatile because the scheduling thread reads it on each loop pass, while setHttpCode and
     * resetMaintenanceMode write it from other threads.
     */
    volatile boolean mbMaintenanceMode = false;
    /**
     * Count of 5xx replies since the last reset. It keeps rising past the limit, so every further
     * 5xx keeps the mode on and triggers scheduling again.
     */
    private int miHttpErrorCodeCounter = 0;

    // scheduling

    // for start/stop the scheduling-thread
    volatile boolean mbContinueScheduling = false;

    // the scheduling-thread
    private Thread mSchedulingThread = null;

    // to know if scheduling-thread is waiting
    volatile boolean mbSchedulingThreadWaiting = false;

    private final PreferencesEndPoint mPreferencesEndPointImpl;

    /**
     * Current retry wait in ms. It is read fresh before each sleep, so a change made through
     * setDebugDelay takes effect on the next pass.
     */
    int mDelayScheduling = DELAY_SCHEDULING;

    /**
     * Restores the saved flag and counter at once, so a new instance picks up the earlier state.
     * The scheduling thread only starts on the next 5xx reply through setHttpCode.
     */
    public MaintenanceMode(final Context context, final Log log, final PreferencesEndPoint restorePreferences){
        mContext = context;
        mLog = log;
        mPreferencesEndPointImpl = restorePreferences;
        load();
    }

    /**
     * To clean the maintenance mode class
     */
    public void close(){
        // stop the scheduling
        stopSchedulingMaintenanceMode();
    }

    /**
     * Synchronized with resetMaintenanceMode so that counting a reply and a reset from the sync
     * callback don't interleave. Example: replies 503, 500, 502 and 504 give a counter of 4 with
     * the flag off. A fifth 500 makes it 5, sets the flag and starts the thread. A following 200
     * stops the thread and sets the counter back to 0.
     */
    public synchronized void setHttpCode(final int httpCode){

        if (httpCode >= ERRORCODE_RANGE_LOW && httpCode <= ERRORCODE_RANGE_HIGH) {
            miHttpErrorCodeCounter++;

            if (miHttpErrorCodeCounter >= LIMIT_ERRORCODE_MAINTENANCE_MODE) {
                mbMaintenanceMode = true;

                // Scheduling starts ////////////////////////////////////
                // start the scheduling thread
                asyncSchedulingMaintenanceMode();
            } else {
                mbMaintenanceMode = false;
            }
            // Saved after every 5xx, so the counter survives a restart even while it is below the
            // limit.
            save();

        } else if(miHttpErrorCodeCounter > 0) {
            // reset the counter
            // stop the scheduling if it is active
            stopSchedulingMaintenanceMode();
            // Clears the flag and counter and saves them. Because of the else-if guard, successful
            // replies with a counter of zero cause no preference writes.
            resetMaintenanceMode();
        }
    }

    /**
     * Reads the volatile flag without a lock, so callers see the latest value without waiting on
     * setHttpCode.
     */
    public boolean isInMaintenanceMode() {
        return mbMaintenanceMode;
    }

    /**
     * To load the maintenancemode class
     */
    public void load(){
        // With no preferences endpoint, the state stays at false and 0 and is never saved.
        if (mPreferencesEndPointImpl != null) {
            mbMaintenanceMode = mPreferencesEndPointImpl.getBooleanPreference(PREF_MAINTENANCE_MODE, false);
            miHttpErrorCodeCounter = mPreferencesEndPointImpl.getIntPreference(PREF_HTTP_ERROR_COUNTER);
        }
    }

    /**
     * To save the maintenancemode class
     */
    public void save(){
        if (mPreferencesEndPointImpl != null) {
            mPreferencesEndPointImpl.saveBooleanPreference(PREF_MAINTENANCE_MODE, mbMaintenanceMode);
            mPreferencesEndPointImpl.saveIntPreference(PREF_HTTP_ERROR_COUNTER, miHttpErrorCodeCounter );
        }
    }

    /**
     *set the delay for scheduling in DEBUG
     */
    public void setDebugDelay(final int delayScheduling){
        // A zero or negative value restores the two-minute default instead of being stored.
        if (delayScheduling > 0)
            mDelayScheduling = delayScheduling;
        else
            resetDelayScheduling();
    }

    private void resetDelayScheduling(){
        mDelayScheduling = DELAY_SCHEDULING;
    }

    /**
     * Called from setHttpCode and from the callbacks in tryToConnect. It clears and saves the
     * state but does not stop the scheduling thread, which exits on its own once it sees the flag
     * off.
     */
    final synchronized void resetMaintenanceMode(){
        mbMaintenanceMode = false;
        miHttpErrorCodeCounter = 0;
        save();
    }

    /**
    * write the state to a stream
    */
    private void writeObject(ObjectOutputStream s)
            throws IOException {
        // Writes the flag first and then the counter, and readObject must read them back in this
        // same order.
        s.writeBoolean(mbMaintenanceMode);
        s.writeInt(miHttpErrorCodeCounter);
    }

    /**
    * read the state from a stream
     */
    private void readObject(ObjectInputStream s)
            throws IOException {
        mbMaintenanceMode = s.readBoolean();
        miHttpErrorCodeCounter = s.readInt();
    }

    /**
     * stop asynchronous scheduling
     */
    private void stopSchedulingMaintenanceMode() {
        // Clearing the flag makes the loop exit after its next wake-up. The interrupt is sent only
        // while the thread sleeps, so a retry already inside tryToConnect runs to its end before
        // the loop stops.
        mbContinueScheduling = false;
        // If waiting -> wake it up
        if (mSchedulingThread != null && mbSchedulingThreadWaiting)
            mSchedulingThread.interrupt();
    }

    /**
     * asynchronous scheduling
     */
    private void asyncSchedulingMaintenanceMode() {
        // Set before the early return so that a thread that is already sleeping keeps looping
        // after its next wake-up.
        mbContinueScheduling = true;

        // No new thread if it has already one
        if (mbSchedulingThreadWaiting){
            // A sleeping thread will retry on its own, so no second thread is started.
            return;
        }

        // Cancel current thread
        if (mSchedulingThread != null)
            mSchedulingThread.interrupt();

        // launch thread
        mSchedulingThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Marked as waiting before the first check, so a concurrent
                // asyncSchedulingMaintenanceMode treats this thread as live and does not start
                // another.
                mbSchedulingThreadWaiting = true;
                try {
                    // The loop runs until maintenance is reset, for example by a finished sync, or
                    // until stopSchedulingMaintenanceMode clears the continue flag.
                    while (mbMaintenanceMode && mbContinueScheduling) {
                        try {
                            mbSchedulingThreadWaiting = true;
                            Thread.sleep(mDelayScheduling);
                            mbSchedulingThreadWaiting = false;

                            // The flags are checked again after the sleep, because a reset or stop
                            // may have come in while the thread was waiting.
                            if (mbMaintenanceMode && mbContinueScheduling)  {
                                tryToConnect();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt only cuts the sleep short. The loop condition then
                            // decides whether to stop or to sleep again.
                            mbSchedulingThreadWaiting = false;
                        }
                    }
                } finally {
                    // Cleared on every exit path, so that a later trigger starts a fresh thread.
                    mbSchedulingThreadWaiting = false;
                }
            }
        });
        mSchedulingThread.start();
    }

    /**
     * try to synchronize
     *         - refresh token and then
     *         - call synchronize
     */
    final void tryToConnect(){

        // The token refresh runs asynchronously. A failed refresh, sync lookup or sync is ignored
        // and leaves maintenance on, so the thread tries again after the next delay.
        try {
            ((ATPAuthenticationManager) CloudSDK.getInstance().getAuthenticationManager()).refreshAccessTokenEx(null, true,
                    new IAuthenticationManager.IRefreshTokenCallback(){

                        @Override
                        public void onError(AuthenticationException error) {
                        }

                        @Override
                        public void onSuccess(String accessToken) {

                            // if connected
                            // auto-synchronize -> reset the maintenance mode and synchronize
                            // if syncusage enable in configuration
                            if (((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager()).getApiConfigManager().getSyncEnabled()) {

                                try {

                                    // Asks the SDK for the sync manager of the FILE data class. A
                                    // null result leaves the mode on until the next retry.
                                    PDMediaSyncManager pdMediaSyncManager = (PDMediaSyncManager) CloudSDK.getInstance().getPDSyncManager(
                                            null, EDataClassKey.FILE);
                                    if (pdMediaSyncManager != null) {

                                        pdMediaSyncManager.mySynchronize(false, EPDSyncProfile.SYNC, null, new IPDMediaSyncManager.IPDMediaSyncCallback() {

                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onError(PDSyncManagerException error) {
                                            }

                                            @Override
                                            public void onEnd(EPDSyncResultCode resultCodeSync) {
                                                // Any result code clears maintenance mode, and the
                                                // loop then exits at its next check.
                                                resetMaintenanceMode();
                                            }

                                            @Override
                                            public void onProgress(IPDMediaItem<IPDMediaKey> item, SyncProgressInfo progressInfo) {
                                            }

                                            @Override
                                            public void onItemError(IPDMediaItem<IPDMediaKey> item, PDSyncManagerException error) {
                                            }

                                        });

                                    }

                                } catch (CloudSDKException cse) {
                                }
                            } else {
                                // With sync disabled, a successful token refresh on its own is
                                // enough to leave maintenance mode.
                                resetMaintenanceMode();
                            }

                        }

                    });
        } catch (AuthenticationException ae) {
        }
    }
}
