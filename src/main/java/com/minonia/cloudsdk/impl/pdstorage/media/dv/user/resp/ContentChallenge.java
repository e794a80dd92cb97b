/*
 * A plain mutable holder for four values: a token, a checksum, a length and an offset. The code
 * here only stores and returns them. The two long fields read as 0 until their setters are called.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

public class ContentChallenge 
{
    private String mToken;
    private String mChecksum;
    private long mLength;
    private long mOffset;
    
    public String getToken() {
        return mToken;
    }
    public void setToken(String token) {
        mToken = token;
    }
    public String getChecksum() {
        return mChecksum;
    }
    public void setChecksum(String checksum) {
        mChecksum = checksum;
    }
    public long getLength() {
        return mLength;
    }
    public void setLength(long length) {
        mLength = length;
    }
    public long getOffset() {
        return mOffset;
    }
    public void setOffset(long offset) {
        mOffset = offset;
    }
    
    
}
