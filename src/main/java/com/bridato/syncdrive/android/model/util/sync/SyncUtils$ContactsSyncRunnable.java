/*
 * Carries the arguments of a contacts sync onto a worker thread. run only forwards the captured
 * map and fromAlarm flag to SyncUtils.runContactsSync.
 */
package com.bridato.syncdrive.android.model.util.sync;

import java.util.Map;

/**
 * Worker-thread body started by syncContacts; fromAlarm carries the isAutoSync value.
 */
class SyncUtils$ContactsSyncRunnable implements Runnable
{
    final SyncUtils syncUtils;
    /**
     * The raw Map is passed on unchanged.
     */
    final Map map;
    final boolean fromAlarm;
    SyncUtils$ContactsSyncRunnable(final SyncUtils syncUtils, final Map map, final boolean fromAlarm) {
        this.syncUtils = syncUtils;
        this.map = map;
        this.fromAlarm = fromAlarm;
    }
    @Override
    public void run() {
        this.syncUtils.runContactsSync(this.map, this.fromAlarm);
    }
}
