/*
 * Android permission names grouped by feature: contacts, SMS, storage and phone arrays, plus two
 * nested lists of groups. Because this is an interface, every field is implicitly public, static
 * and final, and implementing classes such as PermissionManager and PermissionRequestFactory use
 * the names unqualified. The four single-group arrays share no entry, so in PermissionManager a
 * permission maps to at most one stored denial flag. The InlinedApi suppression stops lint from
 * warning when constants newer than the minimum SDK are inlined.
 */
package com.bridato.syncdrive.android.model.permission;

import android.Manifest.permission;
import android.annotation.SuppressLint;

public interface PermissionConstant
{
    @SuppressLint("InlinedApi")
    final static String[] CONTACTS_PERMISSIONS = new String[] {
            permission.READ_CONTACTS, permission.WRITE_CONTACTS
    };

    @SuppressLint("InlinedApi")
    final static String[] SMS_PERMISSIONS = new String[] {
            permission.READ_SMS, permission.SEND_SMS, permission.RECEIVE_MMS, permission.RECEIVE_SMS
    };

    /**
     * Six groups; the contacts and SMS entries repeat CONTACTS_PERMISSIONS and SMS_PERMISSIONS as
     * separate arrays, so editing one leaves the other unchanged.
     */
    @SuppressLint("InlinedApi")
    final static String[][] PERMISSION_GROUPS = new String[][] {
            new String[] {
                    permission.READ_CALENDAR, permission.WRITE_CALENDAR
            }, new String[] {
                    permission.CAMERA
            }, new String[] {
                    permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE
            }, new String[] {
                    permission.READ_PHONE_STATE
            }, new String[] {
                    permission.READ_CONTACTS, permission.WRITE_CONTACTS
            }, new String[] {
                    permission.READ_SMS, permission.SEND_SMS,
                    permission.RECEIVE_MMS, permission.RECEIVE_SMS
            }
    };

    /**
     * A narrower list: storage here is only WRITE_EXTERNAL_STORAGE, and there is no calendar or
     * camera entry.
     */
    public final static String[][] PERMISSION_GROUP_LIST = new String[][] {
            new String[] {
                    permission.READ_PHONE_STATE
            }, new String[] {
                    permission.WRITE_EXTERNAL_STORAGE
            }, new String[] {
                    permission.READ_CONTACTS, permission.WRITE_CONTACTS
            }, new String[] {
                    permission.READ_SMS, permission.SEND_SMS,
                    permission.RECEIVE_MMS, permission.RECEIVE_SMS
            }
    };

    @SuppressLint("InlinedApi")
    final static String[] STORAGE_PERMISSIONS = new String[] {
            permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE
    };

    @SuppressLint("InlinedApi")
    final static String[] PHONE_PERMISSIONS = new String[] {
            permission.READ_PHONE_STATE
    };
}
