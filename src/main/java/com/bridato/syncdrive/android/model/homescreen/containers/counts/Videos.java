package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

/**
 * Count of videos in the vault for one time interval.
 */
public class Videos extends Count {

    public Videos(int count, TimeInterval interval) {
        super(ContainerType.videos, count, interval);
    }
}
