/*
 * Gives the sync engine the events of a fixed list of calendars and writes new events into one
 * target calendar or, with target -1, into none. The account of each calendar is looked up once
 * and cached in mAccounts for the per-account counts.
 */
package com.vallevel.api.sync.launcher.impl;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.sync.client.devices.DeviceItem;
import com.vallevel.sync.client.devices.EventsDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The events of some calendars; new events go to the target calendar.
 */
class EventsSyncSource extends SyncSource {

	private final EventsDevice mDevice;
	private final List<Long> mCalendarIds;
	private final long mTargetCalendarId;
	private final Map<Long, SyncAccount> mAccounts = new HashMap<Long, SyncAccount>();

	/**
	 * @param targetCalendarId calendar new events are written to, or -1 when none
	 */
	EventsSyncSource(EventsDevice device, List<Long> calendarIds, long targetCalendarId) {
		// The scope keys the stored server anchor: target 7 gives "calendar:7", and target -1 over
		// calendars [3, 5] gives "calendar:[3, 5]".
		super(SyncDatabase.EVENT, "calendar:" + (targetCalendarId >= 0 ? String.valueOf(targetCalendarId) : calendarIds.toString()));
		mDevice = device;
		mCalendarIds = calendarIds;
		mTargetCalendarId = targetCalendarId;
	}

	@Override
	List<DeviceItem> list() {
		return mDevice.listEvents(mCalendarIds);
	}

	@Override
	boolean inScope(SyncStore.Link link) {
		// Links of events in other calendars are out of scope, so this source neither deletes nor
		// overwrites them.
		return mCalendarIds.contains(link.parentId);
	}

	@Override
	boolean canWrite() {
		return mTargetCalendarId >= 0;
	}

	@Override
	long insert(String data) {
		return mDevice.insertEvent(mTargetCalendarId, data);
	}

	@Override
	boolean update(long localId, String data) {
		return mDevice.updateEvent(localId, data);
	}

	@Override
	boolean delete(long localId) {
		return mDevice.deleteEvent(localId);
	}

	@Override
	boolean exists(long localId) {
		return mDevice.eventExists(localId);
	}

	@Override
	boolean isPresent(String data) {
		// Events are never matched by content, so a restore decides by links alone.
		return false;
	}

	@Override
	String displayName(String data) {
		return EventsDevice.summary(data);
	}

	@Override
	long parentOfInserted(long localId) {
		return mTargetCalendarId;
	}

	@Override
	SyncAccount accountOf(DeviceItem item) {
		SyncAccount account = mAccounts.get(item.parentId);
		if (account == null) {
			String[] info = mDevice.getCalendarAccount(item.parentId);
			// info holds name, type, display name and a writable flag; a calendar with no account
			// info is cached as an account with null name and type.
			account = info != null ? new SyncAccount(info[0], info[1], info[2], Boolean.parseBoolean(info[3])) : new SyncAccount(null, null);
			mAccounts.put(item.parentId, account);
		}
		return account;
	}
}
