package com.fusionone.android.sync.provider;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Provider of the local copy of the cloud contacts and groups (authority ContactsCloud.AUTHORITY).
 * A query of the groups without a selection takes its first argument as the account name.
 */
public class ContactsCloudProvider extends BTableProvider {

	@Override
	protected boolean servesTable(String table) {
		return ContactsCloud.Data.TABLE.equals(table) || ContactsCloud.GroupsMembership.TABLE.equals(table)
				|| ContactsCloud.GroupsMembership.GROUPS_TABLE.equals(table);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().size() == 1 && ContactsCloud.GroupsMembership.GROUPS_TABLE.equals(uri.getPathSegments().get(0))
				&& TextUtils.isEmpty(selection) && selectionArgs != null && selectionArgs.length == 1) {
			selection = "account_name=?";
		}
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}
}
