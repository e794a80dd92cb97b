package com.vallevel.api.sync.launcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The record of one sync: when it ended, its outcome, what it was asked to do, and per database
 * the items changed on each side and the items kept in sync.
 */
public class SyncHistory {

	/** Items changed on one side during a sync. */
	public static class ItemsHistory {
		public int NumberAdded;
		public int NumberReplaced;
		public int NumberDeleted;
	}

	/** What a sync did to one database. */
	public static class DatabaseHistory {
		public SyncDatabase DatabaseName;
		/** Changes written to the device. */
		public ItemsHistory ClientHistory = new ItemsHistory();
		/** Changes sent to the server. */
		public ItemsHistory ServerHistory = new ItemsHistory();
		/** Items in sync once the sync ended. */
		public int NumberItemsInSyncTotal;
		/** Items in sync per account. */
		public Map<SyncAccount, Integer> NumberItemsInSyncBySource = new LinkedHashMap<SyncAccount, Integer>();
	}

	/** End time, in milliseconds since the epoch. */
	public long Date;
	public SyncRetCode Status;
	/** The sync stopped on a network failure and can be resumed. */
	public boolean Suspended;
	public SyncProfile Profile;
	public SyncType Type;
	public DatabaseHistory[] Databases = new DatabaseHistory[0];
}
