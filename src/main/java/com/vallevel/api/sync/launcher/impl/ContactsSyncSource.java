/*
 * Gives the sync engine the device's raw contacts of every account as vCard text and writes new
 * contacts into one target account. Without a target, the source still reads, updates and deletes
 * but cannot create contacts.
 */
package com.vallevel.api.sync.launcher.impl;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.sync.client.devices.ContactsDevice;
import com.vallevel.sync.client.devices.DeviceItem;
import com.vallevel.tools.account.ContactAccount;

import java.util.List;

import ezvcard.VCard;

/**
 * The raw contacts of every account; new contacts go to the target account.
 */
class ContactsSyncSource extends SyncSource {

	private final ContactsDevice mDevice;
	private final ContactAccount mTarget;

	ContactsSyncSource(ContactsDevice device, ContactAccount target) {
		super(SyncDatabase.CONTACT, "contacts");
		mDevice = device;
		mTarget = target;
	}

	@Override
	List<DeviceItem> list() {
		return mDevice.listRawContacts(null, null);
	}

	@Override
	boolean inScope(SyncStore.Link link) {
		// Every contact link is in scope, so a linked contact missing from the device counts as
		// deleted.
		return true;
	}

	@Override
	boolean canWrite() {
		return mTarget != null;
	}

	@Override
	long insert(String data) {
		VCard vcard = ContactsDevice.parse(data);
		// A vCard that does not parse gives -1, which the sync counts as a failed write.
		return vcard == null ? -1 : mDevice.insertContact(vcard, mTarget.name, mTarget.type);
	}

	@Override
	boolean update(long localId, String data) {
		VCard vcard = ContactsDevice.parse(data);
		return vcard != null && mDevice.updateContact(localId, vcard);
	}

	@Override
	boolean delete(long localId) {
		return mDevice.deleteContact(localId);
	}

	@Override
	boolean exists(long localId) {
		return mDevice.rawContactExists(localId);
	}

	@Override
	boolean isPresent(String data) {
		// Restore skips a server contact whose display name a device contact already has.
		return mDevice.existsWithDisplayName(displayName(data));
	}

	@Override
	String displayName(String data) {
		VCard vcard = ContactsDevice.parse(data);
		return vcard == null ? "" : ContactsDevice.displayName(vcard);
	}

	@Override
	long parentOfInserted(long localId) {
		// Contacts have no parent, so their links record 0.
		return 0;
	}

	@Override
	SyncAccount accountOf(DeviceItem item) {
		// Contacts of a SIM account type are reported as read-only.
		return new SyncAccount(item.accountName, item.accountType, item.accountName, !ContactsDevice.isSimAccountType(item.accountType));
	}
}
