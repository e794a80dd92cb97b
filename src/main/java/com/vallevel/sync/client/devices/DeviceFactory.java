package com.vallevel.sync.client.devices;

import android.content.Context;

/**
 * Gives the library's components the device's contacts and calendar stores. init must run once,
 * with any context of the application, before they are used.
 */
public final class DeviceFactory {

	private static ContactsDevice sContactsDevice;
	private static EventsDevice sEventsDevice;

	private DeviceFactory() {
	}

	public static synchronized void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sContactsDevice == null || sContactsDevice.getContext() != app) {
			sContactsDevice = new ContactsDevice(app);
			sEventsDevice = new EventsDevice(app);
		}
	}

	public static synchronized ContactsDevice getContactsDevice() {
		if (sContactsDevice == null) {
			throw new IllegalStateException("DeviceFactory.init has not run");
		}
		return sContactsDevice;
	}

	public static synchronized EventsDevice getEventsDevice() {
		if (sEventsDevice == null) {
			throw new IllegalStateException("DeviceFactory.init has not run");
		}
		return sEventsDevice;
	}
}
