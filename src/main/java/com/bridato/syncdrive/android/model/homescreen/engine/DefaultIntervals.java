/*
 * A list of the default time intervals, in the order day, week, month.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import java.util.ArrayList;

class DefaultIntervals extends ArrayList<TimeInterval> {

    DefaultIntervals() {
        super();
        add(TimeInterval.day);
        add(TimeInterval.week);
        add(TimeInterval.month);
    }
}
