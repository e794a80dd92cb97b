package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

/**
 * Count of music in the vault for one time interval.
 */
public class Music extends Count {

    public Music(int count, TimeInterval interval) {
        super(ContainerType.music, count, interval);
    }
}
