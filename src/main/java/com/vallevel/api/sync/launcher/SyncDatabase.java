package com.vallevel.api.sync.launcher;

/**
 * The device databases the sync launcher synchronizes, with the path of their items on the sync
 * server.
 */
public enum SyncDatabase {
	CONTACT("contacts"),
	EVENT("events");

	private final String mPath;

	SyncDatabase(String path) {
		mPath = path;
	}

	/** Path segment of the database on the sync server. */
	public String getPath() {
		return mPath;
	}
}
