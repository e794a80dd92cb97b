package com.minonia.android.instrumentation.events;

/**
 * Names of the page events and of their parameters.
 */
public interface IConstants {

    String EVENT_START_PAGE = "StartPage";
    String EVENT_END_PAGE = "EndPage";

    String PARAM_LCID = "lcid";
    String PARAM_PAGE = "page";
}
