package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;

/**
 * A link offered as a share resource (a referral to a page): shared by its title, its own
 * resource type and its uri.
 */
public class ReferralDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;

    private final String mTitle;
    private final String mType;

    public ReferralDescriptionItem(String title, String type, String uri) {
        mTitle = title;
        mType = type;
        setUri(uri);
    }

    public String getTitle() {
        return mTitle;
    }

    /** The resource type to share it under, e.g. CsDtoBuilder.TYPE_LINK. */
    public String getType() {
        return mType;
    }
}
