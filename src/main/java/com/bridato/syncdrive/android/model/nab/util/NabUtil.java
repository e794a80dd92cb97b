package com.bridato.syncdrive.android.model.nab.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers of the contacts backup (NAB): its preferences ("nab_preferences": whether NAB is
 * provisioned, the Google endpoint and buddy sync settings, the logout mark), the device's phone
 * number (MDN), and the user's own contact card (the contacts profile).
 */
@Singleton
public class NabUtil {

    /** Preference key of the configuration location. */
    public static final String SNC_LOCATION_URI = "location.uri";

    static final String PREFERENCES = "nab_preferences";
    static final String STATE_PROVISIONED = "nab_state_provisioned";
    static final String GOOGLE_ENDPOINT = "google_endpoint_settings";
    static final String BUDDY_SYNC = "buddy_sync_status";

    private final Context context;

    @Inject
    public NabUtil(Context context) {
        this.context = context;
    }

    public SharedPreferences getNabPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * True once the contacts backup has been set up for the user.
     */
    public boolean isStateProvisioned() {
        return getNabPreferences().getBoolean(STATE_PROVISIONED, false);
    }

    public void setStateProvisioned(boolean provisioned) {
        getNabPreferences().edit().putBoolean(STATE_PROVISIONED, provisioned).apply();
    }

    /**
     * The device's phone number, "" when the SIM does not give it or it cannot be read.
     */
    public String getDeviceMdn() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephonyManager != null ? telephonyManager.getLine1Number() : null;
            return number != null ? number : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * A phone number formatted for display.
     */
    public String getDisplayMdn(String mdn) {
        if (TextUtils.isEmpty(mdn)) {
            return "";
        }
        String formatted = PhoneNumberUtils.formatNumber(mdn, "US");
        return formatted != null ? formatted : mdn;
    }

    /**
     * @param value 1 when the Google contacts endpoint is set up, 0 when not
     */
    public void updateGoolgeEnpointSettings(int value) {
        getNabPreferences().edit().putInt(GOOGLE_ENDPOINT, value).apply();
    }

    public boolean isGoogleEndPointProvisioned() {
        return getNabPreferences().getInt(GOOGLE_ENDPOINT, 0) == 1;
    }

    public void updateBuddySyncStatus(boolean on) {
        getNabPreferences().edit().putBoolean(BUDDY_SYNC, on).apply();
    }

    /**
     * The id of the user's own contact (the contacts profile), -1 when there is none.
     */
    public long getProfileContactId() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                    new String[] { ContactsContract.Profile._ID }, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The mobile number of the given profile contact, "" when it has none.
     */
    public String getBuddyProfileMobileNumber(long profileContactId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Profile.CONTENT_URI.buildUpon().appendPath(ContactsContract.Contacts.Data.CONTENT_DIRECTORY).build(),
                    new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                    ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.CONTACT_ID + "=?",
                    new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(profileContactId) },
                    null);
            return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } catch (RuntimeException e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The raw contacts of the profile that were changed on the device since their last upload
     * (DIRTY); the caller closes the cursor. Null when the profile cannot be read.
     */
    public Cursor getProfileDataExistWithDirtyFlag() {
        try {
            return context.getContentResolver().query(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, null,
                    ContactsContract.RawContacts.DIRTY + "=?", new String[] { "1" }, null);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
