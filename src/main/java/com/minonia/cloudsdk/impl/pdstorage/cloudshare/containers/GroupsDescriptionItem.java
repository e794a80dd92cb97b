package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;

/**
 * A contact group offered as a share resource: shared by its name and its uri.
 */
public class GroupsDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    private final String mGroupName;

    public GroupsDescriptionItem(String groupName, String uri) {
        mGroupName = groupName;
        setUri(uri);
    }

    public String getGroupName() {
        return mGroupName;
    }
}
