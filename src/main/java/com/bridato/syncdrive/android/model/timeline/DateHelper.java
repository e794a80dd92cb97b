package com.bridato.syncdrive.android.model.timeline;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Settings of the timeline's date headers, set once by the application from its resources: whether
 * a header leaves out the groups that hold no items.
 */
@Singleton
public class DateHelper {

    private volatile boolean skipEmptyGroupValuesInHeader;

    @Inject
    public DateHelper() {
    }

    public final void setSkipEmptyGroupValuesInHeader(boolean skipEmptyGroupValuesInHeader) {
        this.skipEmptyGroupValuesInHeader = skipEmptyGroupValuesInHeader;
    }

    public final boolean isSkipEmptyGroupValuesInHeader() {
        return skipEmptyGroupValuesInHeader;
    }
}
