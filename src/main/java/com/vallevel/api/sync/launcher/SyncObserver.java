package com.vallevel.api.sync.launcher;

import java.util.Map;

/**
 * Told about every step of the syncs and pending counts.
 */
public interface SyncObserver {

	void onSyncState(SyncState state, Map<SyncStateKey, Object> details);
}
