package com.minonia.p2p.containers.datacollector;

import com.minonia.p2p.helpers.Utils;

import java.util.Date;

/**
 * The application record of a data collection: the app's version, the dates of the report
 * ("start_date", "end_date"), the transfer's dates ("transfer_start", "transfer_end") and the
 * transfer's settings such as "time_line_days". Dates are stored in the p2p stored form
 * (Utils.formatDate), which Utils.parseDate reads back.
 */
public class Application extends Section {
	static final String START_DATE_KEY = "start_date";
	static final String END_DATE_KEY = "end_date";
	static final String TRANSFER_START_KEY = "transfer_start";
	static final String TRANSFER_END_KEY = "transfer_end";

	public final void setStartDate(Date date) {
		setValue(START_DATE_KEY, Utils.formatDate(date));
	}

	public final void setEndDate(Date date) {
		setValue(END_DATE_KEY, Utils.formatDate(date));
	}

	public final void setTransferStart(Date date) {
		setValue(TRANSFER_START_KEY, Utils.formatDate(date));
	}

	public final void setTransferEnd(Date date) {
		setValue(TRANSFER_END_KEY, Utils.formatDate(date));
	}
}
