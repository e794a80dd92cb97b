package com.bridato.syncdrive.android.model.homescreen.engine;

/**
 * The periods of the home-screen timeline. Intervals are shown in descending sort index, so the
 * most recent period (day) comes first.
 */
public enum TimeInterval {
    day(3),
    week(2),
    month(1);

    private final int sortIndex;

    TimeInterval(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public final int getSortIndex() {
        return sortIndex;
    }
}
