/*
 * Holds a number of items of one container type, with an optional time interval. The key is the
 * type's string form, so lists of counts are sorted and searched by type; equality compares count
 * and type but not interval.
 */
package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.Base;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

public class Count extends Base {
    int count;

    TimeInterval interval;

    public Count(ContainerType type, int count) {
        super(type);
        this.count = count;
    }

    public Count(ContainerType type, int count, TimeInterval interval) {
        super(type);
        this.count = count;
        this.interval = interval;
    }

    public final TimeInterval getInterval() {
        return interval;
    }

    public final void setInterval(TimeInterval interval) {
        this.interval = interval;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Counts of the same type share a key whatever their values, so a binary search finds the
     * entry to update.
     */
    @Override
    public final String getKey() {
        return getType().toString();
    }

    @Override
    public String toString() {
        return getType().toString() + " " + count;
    }

    @Override
    public boolean equals(Object that) {
        if (that instanceof Count) {
            Count thatCount = (Count) that;
            return thatCount.count == this.count && thatCount.getType() == this.getType();
        } else {
            // Objects that are not Counts fall back to the base class equality.
            return super.equals(that);
        }
    }
}
