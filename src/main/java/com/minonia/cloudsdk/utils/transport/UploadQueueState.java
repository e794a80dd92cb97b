package com.minonia.cloudsdk.utils.transport;

/**
 * <code>UploadQueueState</code> holds the state flags of an upload queue.
 *
 */
public class UploadQueueState {

    /**
     * Lock object for the queue state.
     */
    public final Object mStateLock;

    /**
     * Volatile so readers on other threads see the latest value without taking the state lock.
     */
    private volatile boolean mRunning;

    private volatile boolean mForegroundStarted;

    /**
     * Not volatile, unlike the other two flags. It starts enabled.
     */
    private boolean mSyncDriveSpecificPauseReasonsEnabled;

    /**
     * Initializes the state flags.
     */
    public UploadQueueState() {
        // Created once and never replaced, so every caller synchronizes on the same object.
        mStateLock = new Object();
        mRunning = false;
        mForegroundStarted = false;
        mSyncDriveSpecificPauseReasonsEnabled = true;
    }

    /**
     * Finds out queue state lock object.
     *
     * @return snapshot state lock
     */
    public Object getStateLock() {
        // Same object as the public mStateLock field.
        return mStateLock;
    }

    /**
     * Finds out flag indicating whether queue is running, or not.
     *
     * @return snapshot of <code>running</code> flag value
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Finds out flag indicating whether queue is started in foreground, or not.
     *
     * @return snapshot of <code>isForegroundStarted</code> flag value
     */
    public boolean isForegroundStarted() {
        return mForegroundStarted;
    }

    /**
     * Explicitly sets 'running' state flag.
     *
     * @param running flag value to set
     */
    public void setRunning(boolean running) {
        // A plain volatile write that does not take mStateLock. A check-then-set sequence needs
        // the lock held by the caller.
        mRunning = running;
    }

    /**
     * Sets whether the queue is started in foreground.
     *
     * @param pForegroundStarted start/stop value
     */
    public void setForegroundStarted(boolean pForegroundStarted) {
        mForegroundStarted = pForegroundStarted;
    }


    /**
     * Finds out whether queue pause-reasons is enabled.
     *
     * @return enabling status
     */
    public boolean isSyncDriveSpecificPauseReasonsEnabled() {
        return mSyncDriveSpecificPauseReasonsEnabled;
    }

    /**
     * Enables/disables pause-reasons feature.
     *
     * @param enable flag value
     */
    public void setSyncDriveSpecificPauseReasonsEnabled(boolean enable) {
        mSyncDriveSpecificPauseReasonsEnabled = enable;
    }

}
