package com.bridato.lcc.platform;

import java.util.Date;

/**
 * Formats a date with a java.text.SimpleDateFormat pattern.
 */
public interface DateFormatter {

    String format(Date date, String pattern);
}
