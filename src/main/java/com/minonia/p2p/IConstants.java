package com.minonia.p2p;

/**
 * Names of the query parameters and headers of the inventory request (/getitems).
 */
public interface IConstants {
	String PARAM_FOLDER = "folder";
	String PARAM_LIMIT = "limit";
	String PARAM_REFRESH = "refresh";
	String HEADER_PROGRESS_PERCENTAGE = "progress-percentage";
}
