package com.vallevel.api.sync.launcher;

import java.util.Map;

/**
 * The sync service: synchronizes the device's contacts and calendar events with the sync server,
 * one sync at a time on its own thread, telling the sync observers about every step.
 */
public interface SyncLauncher {

	/** Told at once (on the service thread) if the service runs, and when it stops. */
	void registerServiceObserver(ServiceObserver observer) throws SyncException;

	void registerSyncObserver(SyncObserver observer) throws SyncException;

	void unregisterSyncObserver(SyncObserver observer) throws SyncException;

	/** A copy of the database's registered settings, to change and register again. */
	Map<SyncDatabaseConfigKey, Object> getDataBaseConfiguration(SyncDatabase database) throws SyncException;

	/** Registers the database with its settings; they are kept across restarts. */
	void registerDatabase(SyncDatabase database, Map<SyncDatabaseConfigKey, Object> configuration) throws SyncException;

	/** A copy of the launcher's settings, to change and set again. */
	Map<SyncConfigKey, Object> getSyncParameters() throws SyncException;

	/** Sets the launcher's settings; they are kept across restarts. */
	void setSyncParameters(Map<SyncConfigKey, Object> parameters) throws SyncException;

	/** Starts a sync of the databases; its steps reach the sync observers. */
	void startSync(SyncProfile profile, SyncDatabase[] databases, SyncType type) throws SyncException;

	/** Starts again the last sync, when it was suspended. */
	void resumeLastSync() throws SyncException;

	/** Counts the local changes not yet sent; the count reaches the sync observers. */
	void getPendingCount(SyncDatabase[] databases) throws SyncException;

	/** The past syncs, the most recent first. */
	SyncHistoryList getHistory();

	boolean isSyncing();

	/** Stops the running sync, which ends as CANCELLED; with wait, returns once it has ended. */
	void stopSync(boolean wait) throws SyncException;

	/** Forgets every sync state: history, item links, server positions and database settings. */
	void resetSyncData() throws SyncException;
}
