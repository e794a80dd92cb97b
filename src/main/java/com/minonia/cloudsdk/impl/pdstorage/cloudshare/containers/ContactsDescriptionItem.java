package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;

/**
 * A contact offered as a share resource: shared by its name and its uri.
 */
public class ContactsDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    private final String mName;

    public ContactsDescriptionItem(String name, String uri) {
        mName = name;
        setUri(uri);
    }

    public String getName() {
        return mName;
    }
}
