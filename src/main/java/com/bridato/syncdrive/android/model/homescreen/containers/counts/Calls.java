package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;

/**
 * Count of backed-up calls; the interval it belongs to is set when it is merged.
 */
public class Calls extends Count {

    public Calls(int count) {
        super(ContainerType.calls, count);
    }
}
