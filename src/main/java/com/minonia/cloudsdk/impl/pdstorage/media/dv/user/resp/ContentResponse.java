/*
 * Holds one content entry: a content token, a checksum and a size. None of the setters validate
 * their input. The size reads as 0 until it is set.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

public class ContentResponse 
{
    private String mContentToken;
    private String mChecksum;
    private long mSize;
    
    public String getContentToken() {
        return mContentToken;
    }
    public void setContentToken(String contentToken) {
        mContentToken = contentToken;
    }
    public String getChecksum() {
        return mChecksum;
    }
    public void setChecksum(String checksum) {
        mChecksum = checksum;
    }
    public long getSize() {
        return mSize;
    }
    public void setSize(long size) {
        mSize = size;
    }
    
    
}
