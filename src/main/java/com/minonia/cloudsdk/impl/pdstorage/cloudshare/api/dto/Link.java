package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import java.io.Serializable;

/**
 * A link of a share or of a share resource as the app keeps it: its relation ("public",
 * "thumbnail", "dvx", ...) and its address.
 */
public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mRel;
    private final String mHref;

    public Link(String rel, String href) {
        mRel = rel;
        mHref = href;
    }

    public String getRel() {
        return mRel;
    }

    public String getHref() {
        return mHref;
    }
}
