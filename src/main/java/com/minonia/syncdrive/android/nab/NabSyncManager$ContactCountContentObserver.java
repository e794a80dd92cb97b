package com.minonia.syncdrive.android.nab;

import android.database.ContentObserver;

/**
 * Notes that the device's contacts changed since the sync informations were last read. It starts
 * as changed, so the first read always asks the sync service.
 */
class NabSyncManager$ContactCountContentObserver extends ContentObserver {

    private volatile boolean changed = true;

    NabSyncManager$ContactCountContentObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        changed = true;
    }

    final boolean hasChanged() {
        return changed;
    }

    final void resetChanged() {
        changed = false;
    }
}
