package com.vallevel.tools.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.transfer.EPIMAccountFilter;
import com.vallevel.transfer.ICalendar;
import com.vallevel.transfer.ICalendarAccount;
import com.vallevel.transfer.IPIMContainer;
import com.vallevel.transfer.client.event.CalendarAccountImpl;
import com.vallevel.transfer.client.event.CalendarDisplayAttributesImpl;
import com.vallevel.transfer.client.event.CalendarImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Calendar account Tools to manage Calendar accounts (local, Gmail, Exchange, ...)
 *
 */
public class CalendarAccountTools {

    /**
     * 
     * Returns all the calendars accounts 
     * @param a_Context
     * @param a_AccountFilter the account filter
     * @return the calendars accounts or an empty list
     */
    public static List<IPIMContainer> getCalendarAccounts(Context a_Context, EPIMAccountFilter a_AccountFilter) {

        // The list of accounts
        List<IPIMContainer> calendarAccounts = new ArrayList<IPIMContainer>();

        // First look at the LOCAL account on the device
        ICalendarAccount localCalendarAccount = getLocalAccount(a_Context);
        // The LOCAL account, when found, always comes first in the list and is added whatever the
        // filter is.
        if (localCalendarAccount != null) {
            calendarAccounts.add(localCalendarAccount);
        }

        // Then try to find all the other calendar accounts if the filter is not LOCAL
        if (a_AccountFilter != EPIMAccountFilter.TYPE_LOCAL) {
            // A SecurityException from the account or sync adapter lookups drops only the system
            // accounts; the LOCAL account already added is still returned.
            try {
                // then list the system accounts
                Account[] lAccounts = AccountManager.get(a_Context).getAccounts();
                // then the SyncAdapterTypes to filter on the account type
                SyncAdapterType[] lSyncAdapters = ContentResolver.getSyncAdapterTypes();
                // Only sync adapters for the calendar authority decide which system accounts count
                // as calendar accounts.
                List<SyncAdapterType> lSupportedSyncAdapters = new ArrayList<SyncAdapterType>();
                // filter retained sync adapters
                for (SyncAdapterType lSyncAdapter : lSyncAdapters) {
                    if ("com.android.calendar".equalsIgnoreCase(lSyncAdapter.authority)) {
                        lSupportedSyncAdapters.add(lSyncAdapter);
                    }
                }
                for (Account lAccount : lAccounts) {
                    for (SyncAdapterType lCalendarSyncAdapter : lSupportedSyncAdapters) {
                        if (lCalendarSyncAdapter.accountType.equals(lAccount.type)) {
                            // An adapter that does not support uploading marks the account
                            // read-only.
                            boolean isReadOnly = !lCalendarSyncAdapter.supportsUploading();
                            // If the filter requests only RW accounts, take only RW accounts which we know are writable
                            // Else, add all accounts whether they are RO or RW
                            if (a_AccountFilter == EPIMAccountFilter.TYPE_READ_WRITE && !isReadOnly) {
                                // This branch records the account as writable.
                                calendarAccounts.add(new CalendarAccountImpl(String.valueOf(accountHash(lAccount.name, lAccount.type)), //
                                        lAccount.name, //
                                        lAccount.type, //
                                        false,// RO not sure
                                        new CalendarDisplayAttributesImpl(lAccount.name, null, -1)));
                            }
                            else if (a_AccountFilter != EPIMAccountFilter.TYPE_READ_WRITE) {
                                calendarAccounts.add(new CalendarAccountImpl(String.valueOf(accountHash(lAccount.name, lAccount.type)), //
                                        lAccount.name, //
                                        lAccount.type, //
                                        isReadOnly, // RO
                                        new CalendarDisplayAttributesImpl(lAccount.name, null, -1)));
                            }
                            // Stop at the first matching adapter so each system account is added
                            // at most once, even when several adapters share its type.
                            break; // next system account
                        }
                    }
                }
            } catch (SecurityException e) {
                Log.e(CoreConfig.LOG_TAG, "CalendarAccountTools - setSyncAdaptersSyncable: SecurityException ", e);
            }
        }
        return calendarAccounts;
    }

    /**
     * 
     * Returns list of calendars associated to specified account. If accountName and accountType
     * are specified view list will return all calendars of that account. If only accountType is
     * specified or the filter is LOCAL then list will return all calendars of that account type. 
     * @param a_Context
     * @param accountName
     * @param accountType
     * @param a_AccountFilter filter account to return only read write calendars or also read only ones
     * @return list of calendars, empty if no calendar, or null if both account name and type are empty
     */
    public static List<ICalendar> getCalendars(Context a_Context, String accountName, String accountType, EPIMAccountFilter a_AccountFilter) {

        List<ICalendar> lCalendarList = new ArrayList<ICalendar>();

        // Null is returned, not an empty list, when both account name and type are empty; callers
        // must check for it.
        if (TextUtils.isEmpty(accountName) && TextUtils.isEmpty(accountType)) {
            // both can't be null
            lCalendarList = null;
        }
        else {
            Cursor lCursor = null;
            String lProjection[] = CalendarTools$Calendars.LIST_PROJECTION;

            // if we don't have an account Name get all calendars for that account type
            String lStrWhere = "account_name " + (TextUtils.isEmpty(accountName) ? "IS NULL" : " = " + DatabaseUtils.sqlEscapeString(accountName)) + " AND account_type " + (TextUtils.isEmpty(accountType) ? "IS NULL" : " = " + DatabaseUtils.sqlEscapeString(accountType))
                    + " AND " + CalendarTools$Calendars.ACCESS_LEVEL + ">= " + String.valueOf(CalendarTools$Calendars.WRITE_ACCESS_LEVEL);
            // Without an account name the query is by account type only, so all calendars of that
            // type are returned rather than those with a null name. The LOCAL filter below also
            // uses this type-only clause and ignores the name. Every variant keeps the
            // access-level condition, and values are quoted with sqlEscapeString.
            if (TextUtils.isEmpty(accountName)) {
                lStrWhere = "account_type " + (TextUtils.isEmpty(accountType) ? "IS NULL" : " = " + DatabaseUtils.sqlEscapeString(accountType)) + " AND " + CalendarTools$Calendars.ACCESS_LEVEL + ">= " + String.valueOf(CalendarTools$Calendars.WRITE_ACCESS_LEVEL);
            }

            // for the LOCAL filter select the calendars by account type only
            if (a_AccountFilter == EPIMAccountFilter.TYPE_LOCAL) {
                // create the where clause to select calendars from accountType
                lStrWhere = "account_type " + (TextUtils.isEmpty(accountType) ? "IS NULL" : " = " + DatabaseUtils.sqlEscapeString(accountType)) + " AND " + CalendarTools$Calendars.ACCESS_LEVEL + ">= " + String.valueOf(CalendarTools$Calendars.WRITE_ACCESS_LEVEL);

            }

            try {
                lCursor = a_Context.getContentResolver().query(CalendarTools$Calendars.getContentUri(), lProjection, lStrWhere, null, null);
                if (lCursor != null) {
                    while (lCursor.moveToNext()) {
                        // Column indexes follow LIST_PROJECTION: 0 id, 1 name, 2 display name, 3
                        // access level, 4 color.
                        int lCalId = lCursor.getInt(0);
                        String lCalDisplayName = lCursor.getString(2);
                        String lCalName = lCursor.getString(1);
                        int lCanManage = lCursor.getInt(3);
                        int lColor = lCursor.getInt(4);
                        // we add RW calendars aways and RO calendar if option is RW or R
                        if (a_AccountFilter == EPIMAccountFilter.TYPE_READ_WRITE && lCanManage == 700) {
                            // An empty calendar name falls back to the display name. The calendar
                            // is flagged only when its access level is exactly 700.
                            lCalName = (TextUtils.isEmpty(lCalName)) ? lCalDisplayName : lCalName;
                            lCalendarList.add(new CalendarImpl(String.valueOf(lCalId), lCalName, accountType, (lCanManage == 700),
                                    new CalendarDisplayAttributesImpl(lCalDisplayName, null, lColor)));
                        }
                        else {
                            lCalName = (TextUtils.isEmpty(lCalName)) ? lCalDisplayName : lCalName;
                            lCalendarList.add(new CalendarImpl(String.valueOf(lCalId), lCalName, accountType, (lCanManage == 700),
                                    new CalendarDisplayAttributesImpl(lCalDisplayName, null, lColor)));
                        }
                    }
                }
            } catch (Exception e) {
                // the calendars read so far are returned
            } finally {
                if (lCursor != null) {
                    lCursor.close();
                }
            }
        }
        return lCalendarList;
    }

    /**
     * Get the count of event
     * @param ap_Context
     * @param a_CalendarId
     * @return the number of events or 0 if number can not be evaluated 
     */
    public static long getEventCount(Context ap_Context, String a_CalendarId) {
        Cursor lCursor = null;
        try {
            lCursor = ap_Context.getContentResolver().query(CalendarTools$Events.getContentUri(), CalendarTools$Calendars.PROJECTION, "calendar_id=?", new String[] { a_CalendarId },
                    null);

            if (lCursor != null) {
                // The result is the number of event rows in the calendar; the projection columns
                // are not read. A null cursor or any exception gives 0, so 0 does not tell an
                // empty calendar from a failed query.
                return lCursor.getCount();
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (lCursor != null) {
                lCursor.close();
                lCursor = null;
            }
        }
        return 0;
    }

    /**
     * Return the ICalendarAccount for LOCAL Account
     * @param a_Context     
     * @return ICalendarAccount for LOCAL or null if not found
     */
    private static ICalendarAccount getLocalAccount(Context a_Context) {
        ICalendarAccount lLocalCalendarAccount = null;
        String lProjection[] = new String[] { "_id", //
                "account_name", //
                "account_type", //
                CalendarTools$Calendars.DISPLAY_NAME, //
                CalendarTools$Calendars.COLOR };

        String lStrWhere = CalendarTools$Calendars.ACCESS_LEVEL + ">=? AND account_type =?";
        String lStrArgs[] = { String.valueOf(CalendarTools$Calendars.WRITE_ACCESS_LEVEL), "LOCAL" };

        Cursor lCursor = null;
        try {
            // Only the first matching row becomes the LOCAL account. Its id is the hash of its
            // account name and type, not the calendar _id.
            lCursor = a_Context.getContentResolver().query(CalendarTools$Calendars.getContentUri(), lProjection, lStrWhere, lStrArgs, null);
            if (lCursor != null && lCursor.moveToFirst()) {
                String lCalId = lCursor.getString(0);
                String lCalName = lCursor.getString(1);
                String lCalType = lCursor.getString(2);
                String lCalDisplayName = lCursor.getString(3);
                int lColor = lCursor.getInt(4);
                lLocalCalendarAccount = new CalendarAccountImpl(String.valueOf(accountHash(lCalName, lCalType)), //
                        lCalName, //
                        lCalType, //
                        true, // RO/RW
                        new CalendarDisplayAttributesImpl(lCalDisplayName, null, lColor));

            }
        } catch (Exception e) {
            // no LOCAL account is returned
        } finally {
            if (lCursor != null) {
                lCursor.close();
                lCursor = null;
            }
        }

        return lLocalCalendarAccount;
    }

    /**
     * Retrieve the hash id for the account
     * @param a_Name of the account
     * @param a_Type of the account
     * @return the unique hash for the account information
     */
    private static int accountHash(String a_Name, String a_Type) {
        // Same scheme as a generated hashCode, with int overflow wrapping. Example: name "a" (hash
        // 97) and type null give 31*1+97 = 128, then 31*128+0 = 3968. Both null give 961.
        // Different accounts can produce the same hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((a_Name == null) ? 0 : a_Name.hashCode());
        result = prime * result + ((a_Type == null) ? 0 : a_Type.hashCode());
        return result;
    }
}
