/*
 * Holds one ShareRequest outcome: the success flag, the params it ran with, and any share item
 * returned.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

public class ShareRequestResult {
    public ShareDescriptionItem mShareDescriptionItem;
    public ShareRequestParams mShareRequestParams;
    public boolean mIsSuccess = false;

    public ShareRequestParams.RequestType getRequestType()
    {
        return mShareRequestParams!=null ? mShareRequestParams.mRequestType:null;
    }
}
