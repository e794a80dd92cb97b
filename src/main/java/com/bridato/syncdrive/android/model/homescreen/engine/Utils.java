/*
 * Static helpers for the day, week and month intervals: where each begins relative to now, the
 * range from that start to now, and which interval a given date falls into.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import com.minonia.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {

    public static void logIntervals(Log log, String className, List<TimeInterval> intervals) {
        StringBuilder logString = new StringBuilder("Intervals");
        for (TimeInterval interval : intervals) {
            logString.append(" " + interval);
        }
    }

    /**
     * Starts from today at 00:00:00 local time. Week steps back 168 hours (7 days) and month 720
     * hours (30 days), while day keeps midnight today. For example, at 15:42 on day D, week gives
     * D minus 7 days at 00:00.
     */
    public static Calendar getIntervalStart(TimeInterval interval) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        switch (interval) {
            case week: {
                c.add(Calendar.HOUR, -168);
                break;
            }
            case month: {
                c.add(Calendar.HOUR, -720);
                break;
            }
        }
        return c;
    }

    /**
     * result[1] is the current time and result[0] the interval's start; result[0] stays null for
     * any value other than day, week or month.
     */
    public static Calendar[] getIntervalRange(TimeInterval interval) {
        Calendar[] result = new Calendar[2];
        result[1] = Calendar.getInstance();
        switch (interval) {
            case day: {
                result[0] = getIntervalStart(TimeInterval.day);
                break;
            }
            case week: {
                result[0] = getIntervalStart(TimeInterval.week);
                break;
            }
            case month: {
                result[0] = getIntervalStart(TimeInterval.month);
                break;
            }
        }
        return result;
    }

    /**
     * Checks the narrowest window first, so a date lands in the smallest interval that contains
     * it. For example, yesterday at noon is not after dayStart but is after weekStart, so the
     * result is week. Comparisons are strict, so a date exactly at a start, or at or before the
     * month start, falls through, and the method returns null.
     */
    public static TimeInterval getIntervalOf(Date date) {
        TimeInterval interval = null;
        Date dayStart = Utils.getIntervalStart(TimeInterval.day).getTime();
        Date weekStart = Utils.getIntervalStart(TimeInterval.week).getTime();
        Date monthStart = Utils.getIntervalStart(TimeInterval.month).getTime();
        if (dayStart.before(date)) {
            interval = TimeInterval.day;
        } else if (weekStart.before(date)) {
            interval = TimeInterval.week;
        } else if (monthStart.before(date)) {
            interval = TimeInterval.month;
        }
        return interval;
    }

    /**
     * True while the vault is being created: the first backup runs ("backup_status" 1) and no
     * backup has finished yet ("initial_sync_key" unset).
     */
    public static boolean isVaultBeingCreated(android.content.SharedPreferences preferences) {
        return preferences.getLong("initial_sync_key", 0) == 0 && preferences.getInt("backup_status", -1) == 1;
    }
}
