/*
 * Counts the rows of the device's call log and SMS content providers by running an unfiltered
 * query and reading the cursor's size.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The call logs and text messages on the device: how many there are (0 when the app may not read
 * them).
 */
@Singleton
public class CallogsSmsManager {

    private static final String TAG = "CallogsSmsManager";
    private static final Uri SMS_URI = Uri.parse("content://sms");

    private final Context context;
    private final Log log;

    @Inject
    public CallogsSmsManager(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    public int getLocalCallLogsCount() {
        return count(CallLog.Calls.CONTENT_URI);
    }

    public int getLocalSmsCount() {
        return count(SMS_URI);
    }

    /**
     * Any RuntimeException from the resolver, such as a SecurityException when the read permission
     * is missing, yields 0 instead of propagating. A null cursor also gives 0.
     */
    private int count(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            return cursor != null ? cursor.getCount() : 0;
        } catch (RuntimeException e) {
            log.w(TAG, "cannot read ", uri, ": ", e);
            return 0;
        } finally {
            // Closed in finally so the cursor is released on both the normal path and the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
