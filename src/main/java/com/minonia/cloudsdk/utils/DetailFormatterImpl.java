/*
 * Implements DetailFormatter mostly by passing each call to the Converter, with timeline-date
 * checks going to ApiConfigManager. Only formatRepoName and getFormattedSizeAndResolution add
 * logic of their own: one cuts a repository name out of a path, the other adds image dimensions to
 * a truncated size.
 */
package com.minonia.cloudsdk.utils;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.containers.DetailFormatter;

import java.text.ParseException;
import java.util.Date;

public class DetailFormatterImpl implements DetailFormatter {
    private final Converter mConverter;
    private final ApiConfigManager mApiConfigManager;

    public DetailFormatterImpl(Converter converter, ApiConfigManager configManager) {
        mConverter = converter;
        mApiConfigManager = configManager;
    }

    @Override
    public boolean isTimelineDateUnknown(Date date) {
        return mApiConfigManager.isTimelineDateUnknown(date);
    }

    @Override
    public String formatLength(String duration) {
        return mConverter.formatLength(duration);
    }

    @Override
    public String truncateSize(long size) {
        return mConverter.truncateSize(size).toString();
    }

    @Override
    public String formatAsDate(Date date) {
        return mConverter.formatAsDate(date);
    }

    @Override
    public String formatDateAndTime(Date date) {
        return mConverter.formatDateAndTime(date);
    }

    @Override
    public String monthDayAndTimeToString(Date date) {
        return mConverter.monthDayAndTimeToString(date);
    }

    @Override
    public String formatRepoName(String repoName) {
        // A null or empty name, or one without the "/repository/" marker, is returned unchanged.
        if (!TextUtils.isEmpty(repoName)) {
            // Extract the segment following "/repository/" up to the next '/'
            int startposibleIndex = repoName.indexOf("/repository/");
            if (startposibleIndex >= 0) {
                // 12 is the length of "/repository/", so the search starts just past the marker;
                // for "/api/repository/photos/items" the marker is at 4, the segment starts at 16,
                // and "photos" is returned.
                int endIndex = repoName.indexOf("/", startposibleIndex + 12);
                // With no later slash, the segment runs to the end of the string.
                if (endIndex < 0) {
                    endIndex = repoName.length();
                }
                repoName = repoName.substring(startposibleIndex + 12, endIndex);
            }
        }
        return repoName;
    }

    @Override
    public String getFormattedSizeAndResolution(long size, int width, int height) {
        String formattedSize = mConverter.truncateSize(size).toString();
        // The ", WIDTHxHEIGHT" suffix (for example ", 640x480") is added only when both sides are
        // positive, so unknown dimensions such as -1 leave just the size.
        if (width > 0 && height > 0) {
            formattedSize += ", " + width + "x" + height;
        }
        return formattedSize;
    }

    @Override
    public Date stringDateToDate(String stringDate) throws ParseException {
        return mConverter.stringDateToDate(stringDate);
    }

    @Override
    public String encodeURIComponent(String value) {
        return mConverter.encodeURIComponent(value);
    }
}
