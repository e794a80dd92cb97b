package com.vallevel.tools.calendar;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.VersionTools;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;

import java.util.ArrayList;
import java.util.List;

public class CalendarTools {

    /**
     * Always false, so every debugLog line is skipped whatever CoreConfig.DEBUG is.
     */
    final static boolean debugLog = CoreConfig.DEBUG & false;
    public static int apiLevel = VersionTools.getApiLevel();
    /**
     * Below API level 5 the provider authority is "calendar"; from 5 on it is
     * "com.android.calendar".
     */
    public final static String calendarAuthority = (apiLevel < 5) ? "calendar" : "com.android.calendar";

    //////////////////////////////// MANAGING CALENDAR FOR SYNC ////////////////////////////////

    public static class TCalendar {
        /**
         * -1 means no calendar id; checkCalendarState then skips the id lookup.
         */
        long id = -1;
        String name;
        String owner;
        String accountName;
        String accountType;

        TCalendar(long a_Id, String a_Name, String a_Owner, String a_AccountName, String a_AccountType) {
            id = a_Id;
            name = a_Name;
            owner = a_Owner;
            accountName = a_AccountName;
            accountType = a_AccountType;
        }

        /**
         * Calendars built this way have a null account name and type.
         */
        public TCalendar(long a_Id, String a_Name, String a_Owner) {
            this(a_Id, a_Name, a_Owner, null, null);
        }

        @Override
        public String toString() {
            return id + ", " + name + ", " + owner;
        }

        /**
         * Compares name and owner only; id and account are ignored. Throws NullPointerException
         * when this calendar's name or owner is null.
         */
        public final boolean isSameCalendar(TCalendar a_Other) {
            return name.equals(a_Other.name) && owner.equals(a_Other.owner);
        }
    }
    
    
    public static long getSyncCalendarId(Context ap_Context) {
        SharedPreferencesManager p = new SharedPreferencesManager(ap_Context, "syncmanagerprefsfile");
        // -1 when no calendar has been saved.
        long lCalId = p.getLong("CalendarId", -1);
        if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - loadCalendarIdForSync: id=" + lCalId);
        return lCalId;
    }

    public static ContactAccount getSyncCalendarAccount(Context ap_Context) {
        SharedPreferencesManager p = new SharedPreferencesManager(ap_Context, "syncmanagerprefsfile");
        // Missing prefs become empty strings, never null.
        ContactAccount lRetAccout = new ContactAccount(ap_Context, p.getString("CalendarAccountName", ""), p.getString("CalendarAccountType", ""), false);
        if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - loadCalendarAccountForSync: account=" + lRetAccout);
        return lRetAccout;
    }
    
    public static void saveCalendarIdForSync(Context ap_Context, SharedPreferencesManager ap_Prefs, long a_CalendarId) {

        if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - saveCalendarIdForSync a_CalendarId:" + a_CalendarId);

        // With null prefs nothing is queried or stored.
        if (ap_Prefs != null) {
            String lCalDisplayName = null;
            String lCalOwner = null;
            String lProjection[] = CalendarTools$Calendars.PROJECTION;

            String selection = "_id=?";
            String[] selectionArgs = new String[] { String.valueOf(a_CalendarId) };
            Cursor cursor = null;
            try {
                // save the infos
                cursor = ap_Context.getContentResolver().query(CalendarTools$Calendars.getContentUri(),//
                        lProjection, // fields returned values
                        selection, // where restriction
                        selectionArgs, // restriction values
                        null);
                if (cursor != null) {
                    // Prefs are written only when the id matches a row, so an unknown id leaves
                    // the previous selection untouched. In PROJECTION, column 1 is the owner and
                    // column 2 the display name.
                    if (cursor.moveToFirst()) {
                        if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - saveToPrefs: calendar found");
                        lCalDisplayName = cursor.getString(2);
                        lCalOwner = cursor.getString(1);
                        if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - saveToPrefs: dbname " + lCalDisplayName);
                        // The account name and type are not touched here;
                        // saveCalendarAccountForSync stores them separately.
                        ap_Prefs.putLong("CalendarId", a_CalendarId);
                        ap_Prefs.putString("CalendarName", lCalDisplayName);
                        ap_Prefs.putString("CalendarOwner", lCalOwner);
                        ap_Prefs.commit();
                    }
                }
            } catch (Exception e) {
                Log.e(CoreConfig.LOG_TAG, "CalendarTools - saveCalendarIdForSync: exception while retrieving the list of calendars", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
    }

    public static void saveCalendarAccountForSync(SharedPreferencesManager ap_Prefs, String a_CalendarAccountName, String a_CalendarAccountType) {
        // save the infos
        if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - saveCalendarAccountForSync:" + a_CalendarAccountName + "/" + a_CalendarAccountType);

        if (ap_Prefs != null) {
            ap_Prefs.putString("CalendarAccountName", a_CalendarAccountName);
            ap_Prefs.putString("CalendarAccountType", a_CalendarAccountType);
            ap_Prefs.commit();
        }
    }

    public static List<ContactAccount> listCalendarAccounts(Context ap_Context) {
        // prepare the returned list of accounts
        List<ContactAccount> lRetList = AccountTools.getCalendarAccountsFromSystem(ap_Context);

        String lProjection[] = new String[] { "account_name", "account_type" };
        String lStrWhere = "account_type =? AND " + CalendarTools$Calendars.ACCESS_LEVEL + ">=?";
        String lStrArgs[] = { "LOCAL", String.valueOf(CalendarTools$Calendars.WRITE_ACCESS_LEVEL) };
        Cursor cursor = null;

        try {
            // add the LOCAL calendar accounts
            cursor = ap_Context.getContentResolver().query(CalendarTools$Calendars.getContentUri(), lProjection, lStrWhere, lStrArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ContactAccount lAccount = new ContactAccount(ap_Context, cursor.getString(0), cursor.getString(1), false);
                        // Each LOCAL calendar is its own row, so one account can appear on several
                        // rows; the contains check keeps it once.
                        if (!lRetList.contains(lAccount)) {
                            lRetList.add(lAccount);
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e(CoreConfig.LOG_TAG, "CalendarTools - listCalendarAccounts: exception while retrieving the list of calendar accounts", e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return lRetList;
    }

    /**
     * Checks states of Calendar.<br>
     * Looks for the current calendar selected and checks for its presence. If the currently selected calendar is not present,
     * or there is no selection, all the writable calendars are counted.<br>
     * FIXME: if more than one matching calendar is found, none is selected.<br>
     * If there is exactly one writable calendar available (on the whole phone) then it will be used to sync PIM data.<br>
     * @param a_Context the application context
     * @param a_SelectIfOnlyOne to check first that the selected calendar account still has calendars
     * @param a_WritableCalendars not filled: a new list is used for the search
     * @return
     * <ul>
     * <li>-2 : no calendar account selected while checking the account</li>
     * <li>1 : no calendar</li>
     * <li>2 : more than one calendar</li>
     * <li>3 : the selected calendar is ok, or only one calendar which is now selected</li>
     * <li>4 : error while identifying calendars</li>
     * </ul>
     */
    public static int checkCalendarState(Context a_Context, boolean a_SelectIfOnlyOne, ArrayList<TCalendar> a_WritableCalendars) {
        SharedPreferencesManager p = new SharedPreferencesManager(a_Context, "syncmanagerprefsfile");
        TCalendar lCalendar = new TCalendar(p.getLong("CalendarId", -1), p.getString("CalendarName", null), p.getString("CalendarOwner", null), p.getString("CalendarAccountName", null), p.getString("CalendarAccountType", null));
        if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: from prefs= " + lCalendar.toString());

        // check result values
        // -1: no calendar selected yet
        // -2: error while identifying calendar
        // 0: no calendar is selected (no calendar exists)
        // 1: calendar selected is ok

        int calendarAccessMatchNumber = -1;
        if (lCalendar != null) {
            if (a_SelectIfOnlyOne) {
                // Check if at least one calendar exists for the currently selected calendar account
                if (TextUtils.isEmpty(lCalendar.accountName) && TextUtils.isEmpty(lCalendar.accountType)) {
                    // Returned as is, not mapped to a status, so callers get -2 here but 4 when a
                    // query fails.
                    return -2;
                }
                Cursor cursor = null;
                try {
                    // Only whether the account has at least one row is used here.
                    cursor = a_Context.getContentResolver().query(CalendarTools$Calendars.getContentUri(),//
                            CalendarTools$Calendars.PROJECTION, // fields returned values
                            CalendarTools$Calendars.getAccountSelection(new SyncAccount(lCalendar.accountName, lCalendar.accountType), -1),//where restriction
                            null,// restriction values
                            null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: account found. OK.");
                            calendarAccessMatchNumber = 1;
                        }
                        else {
                            calendarAccessMatchNumber = -2;
                        }
                    }
                    else {
                        calendarAccessMatchNumber = -2;
                    }
                } catch (Exception e) {
                    Log.e(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: exception while retrieving the list of calendars", e);
                    calendarAccessMatchNumber = -2;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }

            // Skipped after an account-check failure or when no id is stored. A 1 set by the
            // account check stays 1 here even if the stored calendar is missing or differs.
            if (calendarAccessMatchNumber != -2 && lCalendar.id != -1L) {
                // First check with calendar Id
                Cursor cursor = null;
                try {
                    cursor = a_Context.getContentResolver().query(CalendarTools$Calendars.getContentUri(),//
                            CalendarTools$Calendars.PROJECTION, // fields returned values
                            "_id=?", // where restriction
                            new String[] { String.valueOf(lCalendar.id) }, // restriction values
                            null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: calendar found");

                            String lCalDisplayName = cursor.getString(2);
                            String lCalOwner = cursor.getString(1);
                            TCalendar lDatabaseCalendar = new TCalendar(lCalendar.id, lCalDisplayName, lCalOwner);
                            if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: values " + lDatabaseCalendar.toString());

                            // A null stored name or owner throws here, and the catch turns it into
                            // -2, status 4.
                            if (lCalendar.isSameCalendar(lDatabaseCalendar)) {
                                if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: same calendar found. OK.");
                                // The same calendar is found: our task is complete
                                calendarAccessMatchNumber = 1;
                            }
                        }
                        else {
                            if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: calendar not found");
                            // reset prefs
                            p.putLong("CalendarId", -1);
                            p.putString("CalendarName", null);
                            p.putString("CalendarOwner", null);
                            p.putString("CalendarAccountName", null);
                            p.putString("CalendarAccountType", null);
                            p.commit();
                        }
                    }
                    else {
                        Log.e(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: cursor is null.");
                        calendarAccessMatchNumber = -2;
                    }
                } catch (Exception e) {
                    Log.e(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: exception while retrieving the list of calendars", e);
                    calendarAccessMatchNumber = -2;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }

        // no current selection or empty selection
        // the current selected calendar is wrong
        // the current selected calendar does not exists
        // search possible calendar in system but user choice will be mandatory only if we have more than one or if there is a selected one and this one is not accessible
        if (calendarAccessMatchNumber == -1) {
            // Reassigning the parameter leaves the caller's list untouched; only this local list
            // is filled.
            a_WritableCalendars = new ArrayList<TCalendar>();
            calendarAccessMatchNumber = countWritableCalendars(a_Context, a_WritableCalendars);
            if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: found calendars candidates " + calendarAccessMatchNumber);
            // Exactly one writable calendar is auto-selected. It comes from
            // countWritableCalendars, so its account name and type are null, and null is stored
            // for both.
            if (calendarAccessMatchNumber == 1) { // if there is only one we store calendar values
                TCalendar lAdaptedCal = a_WritableCalendars.get(0);
                p.putLong("CalendarId", lAdaptedCal.id);
                p.putString("CalendarName", lAdaptedCal.name);
                p.putString("CalendarOwner", lAdaptedCal.owner);
                p.putString("CalendarAccountName", lAdaptedCal.accountName);
                p.putString("CalendarAccountType", lAdaptedCal.accountType);
                p.commit();
                Log.i(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: new auto-selected calendar: " + lAdaptedCal.toString());
            }
        }

        int lRetStatus;
        // Mapping: -2 gives 4, 0 gives 1, 1 gives 3, anything else gives 2. Example: three
        // writable calendars and no valid selection give a count of 3, status 2, and nothing is
        // stored.
        if (calendarAccessMatchNumber == -2) {
            Log.e(CoreConfig.LOG_TAG, "CalendarTools - checkCalendarState: error while identifying calendars.");
            lRetStatus = 4;
        }
        else if (calendarAccessMatchNumber == 0) {
            lRetStatus = 1;
        }
        else if (calendarAccessMatchNumber == 1) {
            lRetStatus = 3;
        }
        else {
            lRetStatus = 2;
        }

        return lRetStatus;
    }

    /**
     * Looks for all calendars with an access level greater than or equal to the write access level and returns their full list.
     * @param a_Context
     * @return the total number of calendars, or -2 if the cursor is invalid or reading it fails.
     */
    private static int countWritableCalendars(Context a_Context, ArrayList<TCalendar> a_WritableCalendars) {

        if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - getNumberOfWritableCalendars");

        int calendarQueryCount = 0;

        Cursor lCursor = null;
        try {
            // The access level is bound as an argument and compared with >=, so levels above the
            // write level count too.
            lCursor = a_Context.getContentResolver().query(CalendarTools$Calendars.getContentUri(),//
                    CalendarTools$Calendars.PROJECTION, // fields returned values
                    CalendarTools$Calendars.ACCESS_LEVEL + ">=?", // where restriction
                    new String[] { String.valueOf(CalendarTools$Calendars.WRITE_ACCESS_LEVEL) }, // restriction values
                    null);

            if (lCursor != null) {
                calendarQueryCount = lCursor.getCount();

                if (a_WritableCalendars != null) {
                    while (lCursor.moveToNext()) {
                        String lCalDisplayName = lCursor.getString(2);
                        String lCalOwner = lCursor.getString(1);
                        long lCalId = lCursor.getLong(0);

                        if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - getNumberOfWritableCalendars: found writable calendar " + lCalDisplayName);
                        a_WritableCalendars.add(new TCalendar(lCalId, lCalDisplayName, lCalOwner));
                    }
                }
            }
            else {
                Log.e(CoreConfig.LOG_TAG, "CalendarTools - getNumberOfWritableCalendars: invalid cursor.");
                // A null cursor or an exception gives -2.
                return -2;
            }
        } catch (Exception e) {
            Log.e(CoreConfig.LOG_TAG, "CalendarTools - getNumberOfWritableCalendars: exception while retrieving the list of calendars", e);
            return -2;
        } finally {
            if (lCursor != null) {
                lCursor.close();
                lCursor = null;
            }
        }

        if (debugLog) Log.d(CoreConfig.LOG_TAG, "CalendarTools - getNumberOfWritableCalendars: # of calendars: " + calendarQueryCount);
        return calendarQueryCount;
    }

}
