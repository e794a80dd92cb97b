package com.vallevel.sync.client.devices;

/**
 * One contact or event read from the device: its row id, display name, account, the calendar or
 * contact it belongs to, and its content as vCard or iCalendar text.
 */
public class DeviceItem {

	public final long localId;
	public final String displayName;
	public final String accountName;
	public final String accountType;
	/** Calendar row id of an event, contact id of a raw contact, 0 otherwise. */
	public final long parentId;
	public final String data;

	public DeviceItem(long localId, String displayName, String accountName, String accountType, long parentId, String data) {
		this.localId = localId;
		this.displayName = displayName;
		this.accountName = accountName;
		this.accountType = accountType;
		this.parentId = parentId;
		this.data = data;
	}

	@Override
	public String toString() {
		return "DeviceItem[" + localId + ", " + displayName + "]";
	}
}
