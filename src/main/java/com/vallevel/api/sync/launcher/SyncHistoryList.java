package com.vallevel.api.sync.launcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The records of the past syncs, the most recent first.
 */
public class SyncHistoryList {

	private final List<SyncHistory> mHistories;

	public SyncHistoryList(List<SyncHistory> newestFirst) {
		mHistories = new ArrayList<SyncHistory>(newestFirst);
	}

	/** Every record, the most recent first. */
	public Iterator<SyncHistory> getAll() {
		return mHistories.iterator();
	}

	/** The most recent record, or null when no sync ever ended. */
	public SyncHistory getLast() {
		return mHistories.isEmpty() ? null : mHistories.get(0);
	}

	/** True when the most recent sync was suspended and can be resumed. */
	public boolean isLastSyncSuspended() {
		SyncHistory last = getLast();
		return last != null && last.Suspended;
	}
}
