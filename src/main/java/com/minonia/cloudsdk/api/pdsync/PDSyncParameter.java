package com.minonia.cloudsdk.api.pdsync;

/**
 * How a synchronisation was asked for: by the sync alarm or by the user, whether the user
 * confirmed it, and whether a new synchronisation must start even if one was interrupted.
 */
public class PDSyncParameter {

    private final boolean mFromAlarm;
    private final boolean mManualConfirmed;
    private final boolean mForceNewSync;

    public PDSyncParameter(boolean fromAlarm, boolean manualConfirmed, boolean forceNewSync) {
        mFromAlarm = fromAlarm;
        mManualConfirmed = manualConfirmed;
        mForceNewSync = forceNewSync;
    }

    public boolean isFromAlarm() {
        return mFromAlarm;
    }

    public boolean isManualConfirmed() {
        return mManualConfirmed;
    }

    public boolean isForceNewSync() {
        return mForceNewSync;
    }
}
