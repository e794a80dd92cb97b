package com.fusionone.android.sync.provider;

import android.net.Uri;

/**
 * Contract of the contacts-cloud provider: the local copy of the user's cloud contacts (their data
 * rows, each with the contact's cloud guid) and of the groups they belong to.
 */
public final class ContactsCloud {

	public static final String AUTHORITY = "com.fusionone.android.sync.provider.contactscloud";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private ContactsCloud() {
	}

	/**
	 * Data rows of the cloud contacts: _id, contact_id, guid (cloud id of the contact), mimetype,
	 * data1 to data15.
	 */
	public static final class Data {
		public static final String TABLE = "data";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsCloud.CONTENT_URI, TABLE);

		private Data() {
		}
	}

	/**
	 * Membership of cloud contacts in cloud groups: _id, group_guid, guid (the contact's), and the
	 * groups themselves: _id, wsgid (group guid), account_name, title, member_count. CONTENT_URI
	 * lists memberships; CONTENT_LOOKUP_URI lists the groups of the account named by the first
	 * selection argument ("default" for the device's own contacts).
	 */
	public static final class GroupsMembership {
		public static final String TABLE = "groups_membership";
		public static final String GROUPS_TABLE = "groups";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsCloud.CONTENT_URI, TABLE);
		public static final Uri CONTENT_LOOKUP_URI = Uri.withAppendedPath(ContactsCloud.CONTENT_URI, GROUPS_TABLE);

		private GroupsMembership() {
		}
	}
}
