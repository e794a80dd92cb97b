package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

/**
 * Count of documents in the vault for one time interval.
 */
public class Documents extends Count {

    public Documents(int count, TimeInterval interval) {
        super(ContainerType.documents, count, interval);
    }
}
