package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

/**
 * Count of images in the vault for one time interval.
 */
public class Images extends Count {

    public Images(int count, TimeInterval interval) {
        super(ContainerType.images, count, interval);
    }
}
