package com.minonia.cloudsdk.utils;

import java.io.Serializable;

/**
 * MIME type and size in bytes of an item's content, as kept by a DescriptionItem, and whether the
 * content is sent chunked (its size then unknown beforehand). A download fills them in as the
 * reply tells them.
 */
public class ContentType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mType;
    private long mSize;
    private boolean mChunked;

    public ContentType(String type, long size) {
        mType = type;
        mSize = size;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public boolean isChunked() {
        return mChunked;
    }

    public void setChunked(boolean chunked) {
        mChunked = chunked;
    }
}
