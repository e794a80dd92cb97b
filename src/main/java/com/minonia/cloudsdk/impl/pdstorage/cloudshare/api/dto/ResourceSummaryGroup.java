package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

import java.io.Serializable;

/**
 * The summary of the resources of one type and subtype of a share: their count and a sample
 * resource, as the share list shows it.
 */
public class ResourceSummaryGroup implements ResourceGroup, Serializable {

    private static final long serialVersionUID = 1L;

    private int mCount;
    private String mType;
    private String mSubType;
    private ShareResourceDescriptionItem mSample;

    @Override
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    @Override
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    @Override
    public ShareResourceDescriptionItem getSample() {
        return mSample;
    }

    public void setSample(ShareResourceDescriptionItem sample) {
        mSample = sample;
    }
}
