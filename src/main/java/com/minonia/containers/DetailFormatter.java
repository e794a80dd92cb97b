package com.minonia.containers;

import java.text.ParseException;
import java.util.Date;

/**
 * Formats the details of a description item for display: dates, durations, sizes, repository
 * names and URI components.
 */
public interface DetailFormatter {

    boolean isTimelineDateUnknown(Date date);

    String formatLength(String duration);

    String truncateSize(long size);

    String formatAsDate(Date date);

    String formatDateAndTime(Date date);

    String monthDayAndTimeToString(Date date);

    String formatRepoName(String repoName);

    String getFormattedSizeAndResolution(long size, int width, int height);

    Date stringDateToDate(String stringDate) throws ParseException;

    String encodeURIComponent(String value);
}
