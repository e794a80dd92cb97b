package com.minonia.cloudsdk.api.pdsync;

import com.minonia.cloudsdk.api.IPDPreferences;

/**
 * Preferences of a sync manager: the SDK preferences plus automatic synchronisation.
 */
public interface IPDSyncPreferences extends IPDPreferences {

    public void setAutoSync(boolean autoSync);

    public boolean isAutoSync();
}
