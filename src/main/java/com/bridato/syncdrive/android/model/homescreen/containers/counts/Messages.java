package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;

/**
 * Count of backed-up messages; the interval it belongs to is set when it is merged.
 */
public class Messages extends Count {

    public Messages(int count) {
        super(ContainerType.messages, count);
    }
}
