package com.bridato.syncdrive.android.model.migration;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The state of the user's move from the legacy backup, read from the additional infos of an access
 * info at sign-in (keys "status", "lastLegacyUpload" and "minutesUntilCompletion", the names of the
 * CloudSDK's IMigrationInfo). Kept in memory for the screens that ask after sign-in.
 */
@Singleton
public class MigrationInfo {

    static final String KEY_STATUS = "status";
    static final String KEY_LAST_LEGACY_UPLOAD = "lastLegacyUpload";
    static final String KEY_MINUTES_UNTIL_COMPLETION = "minutesUntilCompletion";

    private volatile MigrationInfo$Status status = MigrationInfo$Status.none;
    private volatile Date lastLegacyUpload;
    private volatile int minutesUntilCompletion = -1;

    @Inject
    public MigrationInfo() {
    }

    /**
     * Takes the migration values of one access info. True when it carries a known status whose
     * dates and counts parse (the date with the given SimpleDateFormat pattern); otherwise nothing
     * is kept and false is returned.
     */
    public final synchronized boolean parse(Map<String, String> additionalInfos, String datePattern) {
        if (additionalInfos == null || TextUtils.isEmpty(additionalInfos.get(KEY_STATUS))) {
            return false;
        }
        MigrationInfo$Status parsedStatus = null;
        for (MigrationInfo$Status candidate : MigrationInfo$Status.values()) {
            if (candidate.name().equalsIgnoreCase(additionalInfos.get(KEY_STATUS).trim())) {
                parsedStatus = candidate;
            }
        }
        if (parsedStatus == null) {
            return false;
        }
        Date parsedDate = null;
        String date = additionalInfos.get(KEY_LAST_LEGACY_UPLOAD);
        if (!TextUtils.isEmpty(date)) {
            try {
                parsedDate = new SimpleDateFormat(datePattern, Locale.US).parse(date);
            } catch (ParseException e) {
                return false;
            }
        }
        int minutes = -1;
        String minutesValue = additionalInfos.get(KEY_MINUTES_UNTIL_COMPLETION);
        if (!TextUtils.isEmpty(minutesValue)) {
            try {
                minutes = Integer.parseInt(minutesValue.trim());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        status = parsedStatus;
        lastLegacyUpload = parsedDate;
        minutesUntilCompletion = minutes;
        return true;
    }

    public final MigrationInfo$Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "MigrationInfo[status=" + status + ", lastLegacyUpload=" + lastLegacyUpload
                + ", minutesUntilCompletion=" + minutesUntilCompletion + "]";
    }
}
