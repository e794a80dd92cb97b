package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

/**
 * The share token of one share, from the JSON reply of auth/multi: {shareUid, shareToken,
 * permissions}.
 */
public class ShareAuth {

    public String shareUid;

    public String shareToken;

    public String permissions;
}
