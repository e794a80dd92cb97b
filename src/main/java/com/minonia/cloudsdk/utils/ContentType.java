package com.minonia.cloudsdk.utils;

import java.io.Serializable;

/**
 * MIME type and size in bytes of an item's content, as kept by a DescriptionItem.
 */
public class ContentType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mType;
    private final long mSize;

    public ContentType(String type, long size) {
        mType = type;
        mSize = size;
    }

    public String getType() {
        return mType;
    }

    public long getSize() {
        return mSize;
    }
}
