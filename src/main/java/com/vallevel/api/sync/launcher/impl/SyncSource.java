package com.vallevel.api.sync.launcher.impl;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.sync.client.devices.DeviceItem;

import java.util.List;

/**
 * The device items one sync works on (a set of calendars, or the contacts) and where the
 * server's new items are written.
 */
abstract class SyncSource {

	final SyncDatabase database;
	/** Key of the server position kept for this set of items. */
	final String scope;

	SyncSource(SyncDatabase database, String scope) {
		this.database = database;
		this.scope = scope;
	}

	/** The device items of the set, with their text. */
	abstract List<DeviceItem> list();

	/** True when a linked item belongs to the set (its removal then is a local deletion). */
	abstract boolean inScope(SyncStore.Link link);

	/** True when the set has a place new items can be written to. */
	abstract boolean canWrite();

	/** Writes a new item; returns its device id, or -1 when refused. */
	abstract long insert(String data);

	abstract boolean update(long localId, String data);

	abstract boolean delete(long localId);

	abstract boolean exists(long localId);

	/** True when an item like this one is already on the device (a restore then skips it). */
	abstract boolean isPresent(String data);

	abstract String displayName(String data);

	/** Id of the set an item written by insert belongs to. */
	abstract long parentOfInserted(long localId);

	/** The account an item belongs to. */
	abstract SyncAccount accountOf(DeviceItem item);
}
