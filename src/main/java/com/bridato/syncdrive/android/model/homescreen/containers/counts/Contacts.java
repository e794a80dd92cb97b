package com.bridato.syncdrive.android.model.homescreen.containers.counts;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;

/**
 * Count of backed-up contacts; the interval it belongs to is set when it is merged.
 */
public class Contacts extends Count {

    public Contacts(int count) {
        super(ContainerType.contacts, count);
    }
}
