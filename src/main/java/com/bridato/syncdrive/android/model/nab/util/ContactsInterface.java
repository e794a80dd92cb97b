package com.bridato.syncdrive.android.model.nab.util;

/**
 * Column sets of the cloud contacts provider (com.fusionone.android.sync.provider.ContactsCloud).
 */
public interface ContactsInterface {

    /** Groups: _id, wsgid (the group's cloud id), title (position 2), member_count (position 3). */
    String[] GROUPS_PROJECTION = new String[] {"_id", "wsgid", "title", "member_count"};
}
